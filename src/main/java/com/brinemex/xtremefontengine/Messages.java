/*
 * Looks up text by key in a resource bundle that is loaded once for the default locale.
 */
package com.brinemex.xtremefontengine;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class  Messages{
	private static final String bundleName = "com.brinemex.xtremefontengine.PropertyNamesBundle"; //$NON-NLS-1$

	/**
	 * Loaded during class initialization. If the bundle cannot be found, the
	 * MissingResourceException stops Messages from initializing and every later use of the class
	 * fails.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle(bundleName,Locale.getDefault());
	
	private Messages() {
		super();
	}

	public static String getString(String key){
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			String str = new StringBuffer().append('!').append(key).append('!').toString();
			return str;
		}
	}
}
