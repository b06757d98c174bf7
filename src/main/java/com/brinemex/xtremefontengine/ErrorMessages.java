/*
 * Looks up exception message text by key in a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.brinemex.xtremefontengine;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class ErrorMessages 
{
    private static final String BUNDLE_NAME = "com.brinemex.xtremefontengine.XFEExceptionMessagesBundle";

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private ErrorMessages()
    {
    }

    public static String getString(String key)
    {
        try 
        {
            return BUNDLE.getString(key);
        } 
        catch (MissingResourceException e) 
        {
            // A missing key comes back wrapped instead of throwing, so key "x" gives "!x!".
            return '!' + key + '!';
        }
    }
}
