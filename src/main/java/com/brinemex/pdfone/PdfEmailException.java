package com.brinemex.pdfone;

public class PdfEmailException extends PdfException {
	private static final long serialVersionUID = -1866247833989350256L;

	/**
	 * @param message
	 *            error message
	 * @param cause
	 *            error which caused e-mail sending to fail
	 */
	public PdfEmailException(String message, Throwable cause) {
		super(message);
		initCause(cause);
	}

	/**
	 * @param message
	 *            error message
	 */
	public PdfEmailException(String message) {
		super(message);
	}
}
