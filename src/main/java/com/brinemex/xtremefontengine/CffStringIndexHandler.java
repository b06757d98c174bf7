/*
 * Abstract subclass of CffStringIndex that adds no members of its own.
 */
package com.brinemex.xtremefontengine;

abstract class CffStringIndexHandler extends CffStringIndex {
}
