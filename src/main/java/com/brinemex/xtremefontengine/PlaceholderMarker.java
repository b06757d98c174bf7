/*
 * Declares a final class with no fields or methods beyond the implicit constructor.
 */
package com.brinemex.xtremefontengine;

final class PlaceholderMarker {

}
