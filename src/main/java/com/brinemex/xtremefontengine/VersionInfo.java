/*
 * Holds four version numbers and formats them by putting text fragments, decoded at run time by
 * decodeString, between them.
 */
package com.brinemex.xtremefontengine;


class VersionInfo {
	int majorVersion;
	int minorVersion;
	int patchVersion;
	int buildNumber;

	public VersionInfo() { }

	public String toString() {
		return decodeString(FontFactory.unscramble("")) + majorVersion + decodeString(FormatterClosedException_.h("")) + minorVersion + decodeString(FontFactory.unscramble("")) + patchVersion + decodeString(FormatterClosedException_.h("")) + buildNumber + decodeString("");
	}

	/**
	 * Walks backward two chars at a time, so the key a char gets depends on the string's length.
	 * With length 2, index 1 takes the second key and index 0 the first. With length 3, indexes 2
	 * and 0 take the second key and index 1 the first.
	 */
	public static String decodeString(String s) {
		char c1 = (char)(1 << 3 ^ 5);
		char c2 = (char)(5 << 3 ^ 4);
		char ac[] = new char[s.length()];
		// characters are XORed alternately with two keys, starting from the end
		for (int i = s.length() - 1; i >= 0; i--) {
			ac[i] = (char)(s.charAt(i--) ^ c2);
			if (i >= 0)
				ac[i] = (char)(s.charAt(i) ^ c1);
		}
		return new String(ac);
	}

}
