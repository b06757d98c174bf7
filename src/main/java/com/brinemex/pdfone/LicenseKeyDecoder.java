/*
 * Turns a product key into the string that LicenseKeyVerifier compares with an authorization key.
 * decodeString strips colons, then parseSegment removes the trailing digit run and sets
 * bufferCount from it. decodeChars maps each digit and upper-case letter through a lookup table.
 * fillBuffers deals the characters round-robin into bufferCount padded buffers at positions taken
 * from permutation, and joinBuffers concatenates them. Each decode builds a new instance, so
 * buffer state is never shared between keys.
 */
package com.brinemex.pdfone;

class LicenseKeyDecoder{

	private static char[] digitAlphabet = new char[] {};
	private static char[] upperAlphabet = new char[] {};
	private static int[] permutation = new int[] {};
	private static int permutationLength = permutation.length;        

	private StringBuffer[] buffers;                 
	private int bufferCount;

	private LicenseKeyDecoder() {
	}

	/**
	 * Scans back over trailing digits; input made only of digits runs the index below zero and
	 * throws. For "AB12", the segment "12" is even, so bufferCount is 6 and "AB" is returned. For
	 * "AB0012", leadingZeroRun gives 2, so "AB0" is returned and bufferCount comes from 12.
	 */
	private String parseSegment(String input) {
		int place = input.length();
		char c;                 
		do {
			place--;          
		} while ( (c = input.charAt(place)) >= '0' && c <= '9');
		String segment = input.substring(place+1, input.length()); 
		int consumed;
		if (segment.length() > 1) {                
			consumed = leadingZeroRun(segment);
			if (consumed == 0)                  
				place++;
			else                                
				place += consumed;

			segment = segment.substring(consumed);

		} else
			place++;
		int bufferCountValue = Integer.parseInt(segment);          
		// An odd count yields zero buffers, which makes fillBuffers fail on any non-empty input.
		if ((0x1 & bufferCountValue) == 1) {                

			bufferCount = 0;
		} else
			bufferCount = (bufferCountValue / 2);      // number of buffers

		return input.substring(0, place); // return rest of input string        
	}

	/**
	 * A character missing from its table maps to index -1, giving the character just before '0' or
	 * 'A'; other characters pass through unchanged.
	 */
	private static String decodeChars(String in) {
		String clear = "";
		for (int i=0, j=in.length(); i<j; i++){
			char c = in.charAt(i);               
			if (c >= '0' && c <= '9')            
				clear = clear + (char) (indexIn(c, digitAlphabet) + '0');
			else if (c >= 'A' && c <= 'Z')       
				clear = clear + (char) (indexIn(c, upperAlphabet) + 'A');
			else                                 
				clear = clear + c;
		}
		return clear;
	}

	private static String decodeSegments(String input) {
		input = stripColons(input);                   
		LicenseKeyDecoder decoder = new LicenseKeyDecoder();
		input = decoder.parseSegment(input);
		input=decodeChars(input);                     
		decoder.fillBuffers(input);                  
		return decoder.joinBuffers();
	}

	// returns index of c in alphabet, -1 if not found

	private static int indexIn(char c, char[] alphabet)
	{
		for (int i=0; i<alphabet.length; i++) {
			if (c == alphabet[i])
				return i;
		}
		return -1;
	}        

	// writes input into buffers, distributing it as per permutation                

	private void fillBuffers(String input) {                    
		// Each buffer starts as permutationLength spaces. Character k goes to buffer k mod
		// bufferCount at position permutation[k / bufferCount]: with 2 buffers, characters 0 and 1
		// land at permutation[0], and characters 2 and 3 at permutation[1]. Input longer than
		// bufferCount times permutationLength overruns permutation.
		buffers = new StringBuffer[bufferCount];               
		String padding = "";         
		for (int i=0; i<permutationLength; i++) padding += " ";  
		for (int i=0; i<bufferCount; i++)    
			buffers[i] = new StringBuffer(padding);  
		for (int place=0, bufferPlace=-1, buffer=-1; place<input.length(); place++) {
			if ((buffer = (buffer+1) % bufferCount) == 0) bufferPlace++;
			buffers[buffer].setCharAt(permutation[bufferPlace], input.charAt(place));
		}                     
	}

	/**
	 * Buffers are joined in index order, padding included.
	 */
	private String joinBuffers() {               
		String concatenation = "";             
		for (int i=0; i<buffers.length; i++)   
			concatenation += buffers[i] + "";
		return concatenation;
	}

	private static int leadingZeroRun(String input) {
		// return 0 if no zeroes
		if (input.indexOf('0') == -1) return 0;

		// from the second character on, return the index of the first
		// non-zero that follows a zero; 0 if there is none
		boolean zero = false;           
		for (int i=1; i<input.length(); i++) {
			if (input.charAt(i) == '0')
				zero = true;
			else if (zero) return i;                    
		}                
		return 0;            
	}

	private static String stripColons(String input){
		String stripped = "";
		for (int i=0, j=input.length(); i<j; i++){
			char c = input.charAt(i);             
			switch (c) {
			case ':':                             
				break;
			default: stripped = stripped + c;     
			}
		} 
		return stripped;
	}

	// decodes a product key, ignoring any colons in it

	static String decodeString(String input){ 
		return decodeSegments(input);         
	}

}
