/*
 * Reads a font held wholly in a byte array through one shared cursor, position, which every read,
 * skip and seek moves. Multi-byte values are built big-endian from single-byte read() calls, and
 * read() returns -1 past the end instead of throwing. Bulk reads return how many bytes they
 * copied. The card, offset and SID helpers are thin wrappers over the same primitives, so callers
 * seek to a structure and then read its fields in order.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.IOException;


class FontByteReader extends FontSource {
    
    byte data[];
    long position = 0;
    private byte[] scratch = new byte[8];
    
    public FontByteReader(byte data[])
    {
        this.data = data;
    }
    
    public long getFilePointer() throws IOException
    {
        return position;
    }
    
    public void setFilePointer(long fpointer) throws IOException
    {
        position = fpointer;
    }
    
    /**
     * Fills b from the cursor until b is full or the data ends. Running past the end is caught,
     * not thrown, so a short returned count is the only sign of the end.
     */
    public int read(byte b[]) throws IOException
    {
        int count = 0;
        try
        {
            for(int i = 0; i < b.length; i++)
            {
                b[i] = data[(int) position++];
                count++;
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // end of data reached
        }
        return count;
    }
    
    /**
     * Advances the cursor by param while that stays within the data; for example, position 4 plus
     * 3 in a 10-byte array gives 7 and returns 3. Otherwise the cursor is clamped to the data
     * length.
     */
    public int skipBytes(int param) throws IOException
    {
        if (position + param > data.length)
        {
            position = data.length;
            return (data.length - (int) position);
        }
        else
        {
            position += param;
            return param;
        }
    }
    
    /**
     * Rewinds to offset 0 first, so it copies the start of the data whatever the cursor was. It
     * throws EOFException when the data is shorter than param.
     */
    public void readFully(byte param[]) throws IOException
    {
        seek(0);
        readFully(param, 0, param.length);
    }
    
    /**
     * Calls read until len bytes arrive, and a zero count before then means the data ran out. With
     * len 0 the single pass reads nothing and returns normally.
     */
    public void readFully(byte b[], int off, int len) throws IOException {
        int n = 0;
        do {
            int count = read(b, off + n, len - n);
            if (count < 0 || (count == 0 && n < len))
                throw new EOFException();
            n += count;
        } while (n < len);
    }
    
    public long length() throws IOException
    {
        return data.length;
    }
    
    public void seek(long param) throws IOException
    {
        position = param;
    }
    
    /**
     * Collects bytes as chars up to a line feed, a carriage return or the end of data, and
     * consumes the terminator without returning it. It returns null only when the end comes before
     * any byte, so an empty line gives "".
     */
    public final String readLine() throws IOException {
        StringBuffer input = new StringBuffer();
        int c = -1;
        boolean eol = false;
        
        eol: while (!eol) {
            switch (c = read()) {
                case -1:
                case '\n':
                    eol = true;
                    break eol;
                case '\r':
                    eol = true;
                    // After a carriage return, peeks one byte and seeks back unless it is a line
                    // feed, so both CR LF and a lone CR end one line without eating the next
                    // line's first byte.
                    long cur = getFilePointer();
                    try
                    {
                        if ((read()) != '\n') {
                            seek(cur);
                        }
                    }
                    catch(ArrayIndexOutOfBoundsException e)
                    {
                        // no more data after the carriage return
                    }
                    break eol;
                default:
                    input.append((char) c);
                    break;
            }
        }
        
        if ((c == -1) && (input.length() == 0)) {
            return null;
        }
        return input.toString();
    }
    
    /**
     * At end of data read() gives -1, which casts to the same byte as 0xFF.
     */
    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }
    
    public final int readUnsignedByte() throws IOException {
        return read();
    }
    
    public int read() throws IOException
    {
        int b = 0;
        try
        {
            b = data[(int) position++] & 0xff;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            return -1;
        }
        return b;
    }
    
    public boolean readBoolean() throws IOException {
        int ch = read();
        return ch != 0;
    }
    
    public final int readInt() throws IOException {
        int ch3 = read();
        int ch2 = read();
        int ch1 = read();
        int ch0 = read();
        return ((ch3 << 24) + (ch2 << 16) + (ch1 << 8) + (ch0 << 0));
    }
    
    /**
     * The sum is cast to short, so bytes FF FE give 65534, which becomes -2.
     */
    public final short readShort() throws IOException {
        int ch1 = read();
        int ch0 = read();
        return (short) ((ch1 << 8) + (ch0 << 0));
    }
    
    public final char readChar() throws IOException {
        int ch1 = read();
        int ch0 = read();
        return (char) ((ch1 << 8) + (ch0 << 0));
    }
    
    /**
     * Only the top byte is left unmasked, so its sign carries into the result; the other seven are
     * masked to 0..255 before shifting.
     */
    public final long readLong() throws IOException {
        read(scratch, 0, 8);
        return (((long) scratch[0] << 56)
        + ((long) (scratch[1] & 255) << 48)
        + ((long) (scratch[2] & 255) << 40)
        + ((long) (scratch[3] & 255) << 32)
        + ((long) (scratch[4] & 255) << 24)
        + ((scratch[5] & 255) << 16)
        + ((scratch[6] & 255) << 8) + ((scratch[7] & 255) << 0));
    }
    
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
    
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }
    
    /**
     * Drops the array, so any later read dereferences null and throws a NullPointerException that
     * the read methods do not catch.
     */
    public void close() throws IOException
    {
        data = null;
    }
    
    public int readCard8() throws IOException
    {
        return readUnsignedByte();
    }
    
    public int readCard16() throws IOException
    {
        return readUnsignedShort();
    }
    
    public int readOffSize() throws IOException
    {
        return readUnsignedByte();
    }
    
    /**
     * Builds a big-endian unsigned value from offSize bytes. For example, offSize 3 with bytes 01
     * 02 03 gives 0x010203 = 66051, and offSize 0 gives 0.
     */
    public int readOffset(int offSize) throws IOException
    {
        int offset = 0;
        for (int i = 0; i < offSize; i++) {
            offset = (offset << 8) | readUnsignedByte();
        }
        return offset;
    }
    
    public int readSID() throws IOException
    {
        return readUnsignedShort();
    }
    
    public boolean hasRemaining() {
        return position < data.length;
    }
    
    public final int readUnsignedShort() throws IOException {
        int ch1 = read();
        int ch0 = read();
        return ((ch1 << 8) + (ch0 << 0));
    }
    
    /**
     * The four bytes combine into an int that may be negative, and masking into a long restores
     * the unsigned value. So FF FF FF FF yields 4294967295, not -1.
     */
    public long readUnsignedInt() throws IOException {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        long i = (long) ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | ch4);
        return (i & 0xFFFFFFFFL);
    }
    
    /**
     * Each value is masked to 0..255, so a read past the end, which gives -1, shows up as 255.
     */
    public int[] readUnsignedBytes(int length) throws IOException {
        int[] unsignedBytes = new int[length];
        for (int i = 0; i < length; i++) {
            unsignedBytes[i] = read() & 0xff;
        }
        return unsignedBytes;
    }
    
    public byte[] readBytes(int length) throws IOException {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = this.readByte();
        }
        return bytes;
    }
    
    public String readString() throws IOException {
        StringBuffer strBuff = new StringBuffer();
        
        int b1 = -1;
        // a leading control byte is skipped
        if ((b1 = readByte()) <= 31) {
            b1 = readByte();
        }
        int b2 = b1;
        
        // readByte is signed, so bytes 0x80 to 0xFF, and the -1 at end of data, are all at most 31
        // and end the string just as control bytes do.
        while (b2 > 31) {
            strBuff.append((char) b2);
            try{
                b2 = readByte();
            }
            catch(EOFException e)
            {
                break;
            }
        }
        return strBuff.toString();
    }
    
    public final int read(byte[] b, int off,int len) throws IOException {
        int index = 0;
        int count = 0;
        try
        {
            for(int i = 0; i < len; i++)
            {
                byte temp = data[(int) position++];
                count++;
                b[off + index++] = temp;
            }
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // end of data reached
        }
        return count;
    }
    
    /**
     * Decodes the whole array regardless of the cursor, using the charset whose name decodeString
     * returns. An unknown name throws UnsupportedEncodingException.
     */
    public String getString() throws IOException
    {
        return new String(data, decodeString(IllegalFormatException_.h("")));
    }
    
    // Decodes an obfuscated string: working backwards from the end, characters
    // are XORed alternately with key2 and key1.
    public static String decodeString(String strToDecode) {
        final int key1 = (4 << 4) ^ (2 << 2 ^ 1);
        final int key2 = (5 << 3) ^ 3;
        
        char[] actual = new char[strToDecode.length()];
        
        int tempCounter = actual.length - 1;
        
        out:           while (tempCounter >= 0) {
            final int tempCounter1 = tempCounter;
            char tempChar = (char) (strToDecode.charAt(tempCounter) ^ key2);
            --tempCounter;
            actual[tempCounter1] = tempChar;
            
            if (tempCounter < 0) {
                break out;
            }
            
            final int tempCounter2 = tempCounter;
            tempChar = (char) (strToDecode.charAt(tempCounter2) ^ key1);
            --tempCounter;
            actual[tempCounter2] = tempChar;
        }
        return new String(actual);
    }
}
