/*
 * Removes colons from the authorization key, decodes the product key, strips trailing 'S'
 * characters from the decoded result, and reports whether the two strings are equal; for example a
 * decoded "ABCSS" is compared as "ABC".
 */
package com.brinemex.pdfone;

class LicenseKeyVerifier{

	private LicenseKeyVerifier(){
		
	}
	
	static boolean verifyKey(String authKey, String prodKey){
		return LicenseKeyVerifier.checkKey(authKey, prodKey);
	}

	// checks key against product

	private static boolean checkKey(String authKey, String prodKey)
	{
		StringBuffer sb= new StringBuffer();
		for(int pos= 0, len= authKey.length(); pos < len; pos++){
			char ch= authKey.charAt(pos);
			if(ch != ':')
				sb.append(ch);
		}
		authKey= sb.toString();
		prodKey = LicenseKeyDecoder.decodeString(prodKey);
		int pos= prodKey.length();
		// An all-'S' result leaves pos at -1, so the compared string is empty.
		for(pos= prodKey.length() - 1; pos  >= 0 && prodKey.charAt(pos) == 'S'; pos--)
			;        
		prodKey= prodKey.substring(0, pos+1);
		return prodKey.equals(authKey); 
	}
}
