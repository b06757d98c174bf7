/*
 * Orders reflection Method objects by name with surrounding whitespace trimmed; a non-Method
 * argument throws ClassCastException.
 */
package com.brinemex.xtremefontengine;

import java.lang.reflect.Method;
import java.util.Comparator;

class MethodNameComparator implements Comparator<Object> {

    final TrueTypeHandler handler;

    MethodNameComparator(TrueTypeHandler truetypehandler) {
        this.handler = truetypehandler;
    }

    public int compare(Object o1, Object o2) {
        return ((Method)o1).getName().trim().compareTo(((Method)o2).getName().trim());
    }
}
