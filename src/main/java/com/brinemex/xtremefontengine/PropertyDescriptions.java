/*
 * Looks up description text in a resource bundle that is loaded once, for the default locale, when
 * the class loads. A missing key returns the key wrapped in exclamation marks, for example
 * "!Weight!".
 */
package com.brinemex.xtremefontengine;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class PropertyDescriptions {
	private static final String bundleName = "com.brinemex.xtremefontengine.PropertyDescriptionBundle";
	private static final ResourceBundle bundle = ResourceBundle.getBundle(
			bundleName, Locale.getDefault());

	private PropertyDescriptions() {
	}

	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// key is a String, so the char is concatenated rather than added as a number.
			return '!' + key + '!';
		}
	}
}
