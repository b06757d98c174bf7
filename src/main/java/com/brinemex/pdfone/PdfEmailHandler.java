package com.brinemex.pdfone;

public interface PdfEmailHandler {

	/**
	 * Called just before attempting to send an e-mail.
	 * 
	 * @param document
	 *            PdfDocument instance.
	 * @param emailSettings
	 *            PdfEmailSettings instance used by PdfDocument to define the
	 *            mail server, message being sent, etc.
	 */
	public void beforeEmail(PdfDocument document, PdfEmailSettings emailSettings) ;

	/**
	 * Called just after successful or failed attempt to send an e-mail.
	 * 
	 * @param document
	 *            PdfDocument instance.
	 * @param emailSettings
	 *            PdfEmailSettings instance used by PdfDocument to define the
	 *            mail server, message being sent, etc.
	 * @param success
	 *            <code>true</code> if the e-mail was sent successfully,
	 *            <code>false</code> otherwise.
	 */
	public void afterEmail(PdfDocument document, PdfEmailSettings emailSettings, boolean success) ;

	/**
	 * Called when an error occurs while attempting to send an e-mail.
	 * 
	 * @param document
	 *            PdfDocument instance.
	 * @param emailSettings
	 *            PdfEmailSettings instance used by PdfDocument to define the
	 *            mail server, message being sent, etc.
	 * @param ex
	 *            captured error instance.
	 */
	public void onEmailError(PdfDocument document, PdfEmailSettings emailSettings, Throwable ex) ;

}
