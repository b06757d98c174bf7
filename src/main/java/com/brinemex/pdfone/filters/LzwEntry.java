/*
 * One LZW dictionary slot: the string length, its prefix code and its last character.
 */
package com.brinemex.pdfone.filters;

class LzwEntry
{
    int length;
    int prefix;
    char suffix;
}
