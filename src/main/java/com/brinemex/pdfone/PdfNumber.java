package com.brinemex.pdfone;

/**
 * To represent PDF numeric data.
 */
public interface PdfNumber {
	/**
	 * Returns the value as a double.
	 *
	 * @return Value as double.
	 */
	double getVal();
	
	/**
	 * Returns the value as a float.
	 *
	 * @return Value as float.
	 */
	float getFloat();

	/**
	 * Returns the value as an int.
	 *
	 * @return Value as an int.
	 */
	int getInt();	

	/**
	 * Returns the value as a long.
	 *
	 * @return Value as a long.
	 */
	long getLong();
}
