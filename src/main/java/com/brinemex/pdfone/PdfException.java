package com.brinemex.pdfone;

/**
 * Thrown when a PDF document cannot be processed as configured by the user.
 */
public class PdfException extends Exception
{
  static final long serialVersionId = -3387516993124221021L;

  public PdfException(String msg) {
    super(msg);
  }

  public PdfException() {
  }
  
  
  /**
   * Decodes a <code>XOR</code> encoded String
   * @param s The string to be decoded
   * @return the original String
   */
  public static String decodeXorString(String s) {
  	int key = 1 << 3;
  	int n = s.length() -1;
  	char[] output = new char[n+1];
  	int a = 5 << 3 ^ (3 ^ 5);
  	for (; n >= 0; ) {
  		output [n] = (char) (s.charAt(n--) ^ a);
  		if (n < 0) {
  			break;
  		}
  		output [n] = (char) (s.charAt(n--) ^ key);
  	}
  	
  	return new String(output);
  }
}
