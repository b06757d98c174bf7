package com.brinemex.pdfone;

/**
 * This exception is generated when an error occurs 
 * related to creation and operations on a font.
 * Java font classes generate this exception
 */
 // Internal use. 
abstract class FontException extends Exception {
	private static final long serialVersionUID  = 1L;
	/**
	 * Returns exception code as a String
	 */
	public abstract String toString();	

	/**
	 * Returns exception details
	 */
	public abstract String getMessage();
}
