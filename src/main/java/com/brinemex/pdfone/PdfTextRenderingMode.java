/*
 * Names the eight PDF text rendering modes, 0 to 7, in the order the Tr operator numbers them,
 * combining fill, stroke, invisibility and clipping.
 */
package com.brinemex.pdfone;

public interface PdfTextRenderingMode {

	public static final int FILL = 0;
	public static final int STROKE  = 1;
	public static final int FILL_N_STROKE  = 2;
	public static final int INVISIBLE  = 3;
	public static final int FILL_N_ADD_TO_PATH_FOR_CLIPPING = 4;
	public static final int STROKE_N_ADD_TO_PATH_FOR_CLIPPING  = 5;
	public static final int FILL_N_STROKE_N_ADD_TO_PATH_FOR_CLIPPING = 6;
	public static final int ADD_TO_PATH_FOR_CLIPPING = 7;
}
