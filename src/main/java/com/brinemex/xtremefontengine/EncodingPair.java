/*
 * Pairs one character code with one identifier number. EncodingTable creates these pairs and reads
 * code and sid directly, and toString frames the two numbers with decoded text fragments.
 */
package com.brinemex.xtremefontengine;


class EncodingPair
{
	int code;
	int sid;

	public int getSID()
	{
		return this.sid;
	}

	public int getCode()
	{
		return this.code;
	}
	
	// XORs the characters from the last one backwards, alternating between two keys
	public static String decodeString(String s)
	{
    	// Walks from the last index down, two characters per pass. For a length-4 input, indices 3
    	// and 1 use firstKey and indices 2 and 0 use secondKey; for length 3, only index 1 uses
    	// secondKey.
    	int i = 4 << 4 ^ 5;
    	int j = s.length();
    	char ac[] = new char[j];
    	int secondKey = 5 << 3 ^ (2 ^ 5);
    	int l;
    	j = l = j - 1;
    	int firstKey = 5 << 4 ^ 3 << 1;
    	for(; j >= 0; j = l)
    	{
    		ac[j] = (char)(s.charAt(l) ^ firstKey);
    		if(--l < 0)
    			break;
    		ac[l] = (char)(s.charAt(l) ^ secondKey);
    		l--;
    	}

    	return new String(ac);
	}

	protected EncodingPair(int c, int s)
	{
		this.code = c;
		this.sid = s;
	}

	public String toString()
	{
		// Places code and sid between three decoded fragments. insert at position 0 of the empty
		// buffer acts as an append.
		StringBuffer data = new StringBuffer();
		data.insert(0, decodeString(WeakIdentityTable.h("")));
		data.append(this.code);
		data.append(decodeString(WeakIdentityTable.h("")));
		data.append(this.sid);
		data.append(decodeString(WeakIdentityTable.h("")));

		return data.toString();
	}
}
