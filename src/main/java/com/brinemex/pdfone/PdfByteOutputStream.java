/*
 * A `ByteArrayOutputStream` that adds big-endian short and int writes, encoded string writes, and
 * direct access to its internal array.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.encodings.PdfEncodings;

import java.io.ByteArrayOutputStream;

public final class PdfByteOutputStream extends ByteArrayOutputStream {
    public PdfByteOutputStream() {
    }

    public PdfByteOutputStream(int size) {
        super(size);
    }

    /**
     * Writes the low 16 bits, most significant byte first: 0x1234 becomes 0x12 then 0x34.
     */
    public void writeShort(int n) {
        write((byte) ((n >> 8) & 255));
        write((byte) (n & 255));
    }

    /**
     * Writes four bytes from most to least significant: 0x01020304 becomes 01 02 03 04.
     */
    public void writeInt(int n) {
        write((byte) ((n >> 24) & 255));
        write((byte) ((n >> 16) & 255));
        write((byte) ((n >> 8) & 255));
        write((byte) (n & 255));
    }

    /**
     * Converts with `PdfEncodings` in the given encoding, then writes every resulting byte.
     */
    public void writeString(String s, int encoding) {
        byte[] b = PdfEncodings.getBytes(s, encoding);
        byte[] temp = new byte[b.length];
        int i = 0;
        while (i < b.length) {
            temp[i] = b[i];
            i++;
        }
        write(temp, 0, b.length);
    }

    /**
     * Returns the internal array itself, which can be longer than `size()`; only the first
     * `size()` bytes hold data.
     */
    public synchronized byte[] getBuffer() {
        return this.buf;
    }

    // Decodes a string by XOR-ing characters from the end with two alternating keys
    public static String decrypt(String master) {
        int check_ = (3 ^ 5) << 4 ^ 1 << 1;
        int length = master.length();
        char[] dest = new char[length];
        int i = length - 1;
        int sub = 2 << 3;
        int m = sub ^ 3;
        int b0 = 5;
        int b1 = b0 << 4;
        b0 ^= b1;
        // Walks from the last index down, changing key at each step; the result has the same
        // length as the input.
        while (i >= 0) {
            int i2 = i;
            i--;
            dest[i2] = (char) (master.charAt(i2) ^ b0);
            if (i < 0) {
                break;
            }
            i2 = i;
            i--;
            dest[i2] = (char) (master.charAt(i2) ^ m);
        }
        return new String(dest);
    }
}
