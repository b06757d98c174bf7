package com.brinemex.pdfone;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for accessing message properties defined under the NLS
 * mechanism.
 */
public class PdfMessages {
	private static final String BUNDLE_NAME = "com.brinemex.pdfone.PDFOneMessagesBundle";

	private static final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	private PdfMessages() {
	}

	/**
	 * Returns the NLS message for the given message key
	 * @param key whose message property value has to be returned
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
