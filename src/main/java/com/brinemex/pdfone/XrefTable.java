/*
 * Holds each object's byte offset plus a trailer dictionary, and writes them as a cross-reference
 * section. A constructor takes the offsets, set builds the trailer from object numbers, and write
 * emits fixed-width entries, the trailer and the closing offset line. Because write dereferences
 * the trailer, set must run before it. write returns the number of bytes it counted, and toString
 * renders the same output into memory.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

class XrefTable {

    /**
     * Byte offset per object number; -1 marks a number no object holds.
     */
    long[] offsets;

    PdfDict trailer;

    /**
     * Ascending copy of offsets made by the list constructors.
     */
    long[] sortedOffsets;

    protected synchronized int write(PdfWriter out, long offset, boolean lastxrefTable) throws IOException {
        DataOutputStream stream = out.getDataOutputStream();
        stream.writeBytes(PdfTextState.decodeString(""));
        // header line lengths are counted as fixed sizes
        int bytes = 6;
        // Read before anything changes so the flag can be restored after the trailer is written.
        boolean encrypt = out.encryptDocument;
        String size = Integer.toString(this.offsets.length);
        String xref = FdfParser.decodeString("") + size + "\r\n";
        stream.writeBytes(xref);
        bytes += size.length() + 4;
        // Each in-use entry is exactly 20 bytes. For offset 1234 at index 5 the line is 0000001234
        // 00000 n plus CRLF, adding 11, 6, 1 and 2 to the count.
        for (int count = 0; count < this.offsets.length; count++) {
            if (this.offsets[count] != -1) {
                xref = Long.toString(this.offsets[count]);
                int counter = xref.length();
                while (counter < 10) {
                    stream.write('0');
                    counter++;
                }
                stream.writeBytes(xref + ' ');
                bytes += 11;
                // Entry 0 gets generation 65535 and type f; every other in-use entry gets
                // generation 0 and type n.
                xref = Integer.toString(count == 0 ? 65535 : 0);
                counter = xref.length();
                while (counter < 5) {
                    stream.write('0');
                    counter++;
                }
                stream.writeBytes(xref + ' ');
                bytes += 6;
                stream.write(count == 0 ? 'f' : 'n');
                bytes++;
                stream.writeBytes("\r\n");
                bytes += 2;
            } else {
                // an object number that no object holds: a free entry keeps the numbers after it in place
                stream.writeBytes("0000000000 65535 f\r\n");
                bytes += 20;
            }
        }
        stream.writeBytes(PdfTextState.decodeString(""));
        bytes += 9;
        // Encryption is switched off while the trailer is written, so its values are not
        // encrypted, and switched back on afterwards.
        if (encrypt)
            out.encryptDocument = false;
        bytes += this.trailer.write(out);
        if (encrypt)
            out.encryptDocument = true;
        // The offset argument goes on its own line, followed by %%EOF, each ending in CRLF.
        xref = "" + FdfParser.decodeString("") + Long.toString(offset) + "\r\n";
        xref += "%%EOF" + "\r\n";

        stream.writeBytes(xref);
        bytes += xref.length();
        // Only the last table flushes; earlier calls leave data buffered for what is written next.
        if (lastxrefTable)
            stream.flush();
        // The count comes from fixed and computed lengths, not from reading the stream back.
        return bytes;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Size and Info are always added, while Root and Encrypt are left out when their number is -1;
     * each reference uses generation 0. The given array goes under one more key.
     */
    protected void set(int size, int rootNumber, int infoNumber, int id, PdfArray idFilearray) {
        HashMap hm = new HashMap();
        PdfName key = new PdfName("Size");
        PdfObject value = new PdfInteger(size);
        hm.put(key, value);
        key = new PdfName("Info");
        value = new PdfIndirectReference(infoNumber, 0);
        hm.put(key, value);
        if (rootNumber != -1) {
            key = new PdfName("Root");
            value = new PdfIndirectReference(rootNumber, 0);
            hm.put(key, value);
        }
        if (id != -1) {
            key = new PdfName("Encrypt");
            value = new PdfIndirectReference(id, 0);
            hm.put(key, value);
        }
        key = new PdfName("");
        hm.put(key, idFilearray);
        trailer = new PdfDict(hm);
    }

    /**
     * Overwrites element 0 of the caller's vector with 0 before copying, so entry 0 is written
     * with offset 0. Each element must be a Long.
     */
    XrefTable(Vector offsets) {
        offsets.set(0, new Long(0));
        Object[] offsetArray = offsets.toArray();
        int size = offsets.size();
        this.offsets = new long[size];
        sortedOffsets = new long[size];
        for (int count = 0; count < size; count++) {
            this.offsets[count] = ((Long) offsetArray[count]).longValue();
            sortedOffsets[count] = this.offsets[count];
        }
        Arrays.sort(sortedOffsets);
    }

    /**
     * Unlike the Vector form, this leaves index 0 as given; each element must be a Long.
     */
    XrefTable(ArrayList offs) {
        Object[] offsetArray = offs.toArray();
        int size = offs.size();
        offsets = new long[size];
        sortedOffsets = new long[size];
        for (int count = 0; count < size; count++) {
            offsets[count] = ((Long) offsetArray[count]).longValue();
            sortedOffsets[count] = offsets[count];
        }
        Arrays.sort(sortedOffsets);
    }

    /**
     * Uses the given array itself, not a copy, and leaves sortedOffsets and trailer null.
     */
    XrefTable(long[] offs) {
        this.offsets = offs;
    }

    /**
     * Writes to an in-memory writer with offset 0 and no flush, then returns the bytes as text in
     * the platform charset, or null on IOException.
     */
    public String toString() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            PdfWriter writer = PdfWriter.memoryWriter(stream);
            write(writer, 0, false);
            writer.dispose();
            stream.close();
            return stream.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
