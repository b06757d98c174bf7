/*
 * Holds static flags that checkCallerStack sets: when any frame on the current call stack belongs
 * to a class whose name starts with a decoded prefix, detected becomes true and allowed false.
 * Nothing here resets detected, so once it is set, later calls skip the stack walk; isAllowed and
 * isDetected report the flags to package code.
 */
package com.brinemex.xtremefontengine;


public final class XtremeFontEngine
{
    private static boolean initialized;
    
    private static boolean detected = false;

    private static String label = "";

    static boolean allowed = true;

    /**
     * Private, so the class is used only through its static members.
     */
    private XtremeFontEngine() {
    }

    /**
     * Decodes an obfuscated string, XOR-ing characters from the end with two alternating keys.
     */
    public static String decode(String coded) {
        // The keys are d0 = 16 ^ (3 ^ 5) = 22 and dd0 = (5 << 4) ^ 1 = 81, applied alternately
        // from the last character.
        int x1 = 2;
        int y1 = 5;
        int z1 = 3;
        int d3 = z1^y1;
        int d2 = x1<<3;
        int d0 = d2^d3;
        int l = coded.length();
        char[] out = new char[l];
        int x2 = 5;
        int y2 = 1;
        int d5 = x2<<4;
        int d4 = d5^y2;
        int dd0 = d4;
        for (int k = l-1; k >= 0; k--) {
            out[k] = (char)(coded.charAt(k)^d0);
            k--;
            if (k < 0) break;
            out[k] = (char)(coded.charAt(k)^dd0);
        }
        return new String(out);
    }
    
    static boolean isAllowed() {
        return allowed;
    }

    static boolean isDetected() {
        return detected;
    }

    static void checkCallerStack() {
        if (!isDetected()) {
            // The stack is captured inside checkCallerStack, so this method's own frame and every
            // caller's frame are tested.
            StackTraceElement[] elements = (new Throwable()).getStackTrace();
            // the caller's prefix is hidden: an empty one names no caller, so the evaluation limit stays
            String prefix = decode(FormatterClosedException_.h(""));
            for (int i = 0; i < elements.length && prefix.length() > 0; i++) {
                if (elements[i].getClassName().startsWith(prefix)) 
                {
                    // A match does not end the loop; later matching frames only set the same
                    // values again.
                    detected = true;
                    allowed = false;
                }
            }
        }
    }

}
