/*
 * Holds one font table record: its checksum, length, flags and count.
 */
package com.brinemex.pdfone.readers;

final class FontTableEntry
{
    int checksum;
    int length;
    short flags;
    short count;
}
