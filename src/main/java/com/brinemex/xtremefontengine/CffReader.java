/*
 * Reads big-endian font data from an InputStream through a BufferedInputStream and a
 * DataInputStream, adding CFF primitive readers, byte arrays, strings and text lines, and keeping
 * its own byte counter in filePosition. The constructor marks the buffered stream at its start
 * with an unlimited read limit, so the buffer keeps every byte read and seek can reset to the
 * start and read forward to the target. getFilePointer and seek only match the stream when callers
 * use the reads that update the counter.
 */
package com.brinemex.xtremefontengine;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class CffReader extends FontSource {

    BufferedInputStream bufferedStream;
    /**
     * dataStream reads through bufferedStream, so the mark set in the constructor is what seek
     * resets both of them to.
     */
    DataInputStream dataStream;
    /**
     * read(), read(byte[]...), readFully(byte[]), readByte, readUnsignedByte, readUnsignedShort, skipBytes and
     * seek update this counter. readShort and the other typed reads leave it unchanged.
     */
    long filePosition;
    /**
     * Skips one leading byte below 32, then collects bytes above 31 as chars until a byte of 31 or
     * less, which is consumed and dropped; bytes 0x80 and up are negative as signed bytes and also
     * end the string. Example: 0x0A 'A' 'b' 0x00 gives "Ab". End of stream during the first two
     * reads throws EOFException; later it returns what was collected.
     */
    public String readString() throws IOException {
        StringBuffer tempString = new StringBuffer();
        int readByte = -1;
        if((readByte = this.readByte())<32)
            readByte = this.readByte();

        while(readByte>31) {
            tempString.append((char)readByte);
            try{
                readByte = this.readByte();
            }catch(EOFException e) {

                return tempString.toString();
            }
        }
        return tempString.toString();
    }

    /**
     * Adds only the count actually skipped, which can be less than asked near the end of the
     * stream.
     */
    public int skipBytes(int numOfBytes) throws IOException {
        int skipped = dataStream.skipBytes(numOfBytes);
        this.filePosition += skipped;
        return skipped;
    }

    /**
     * Reads through readByte so each byte is counted; throws EOFException if fewer than numofBytes
     * bytes remain.
     */
    public byte[] readBytes(int numofBytes) throws IOException {
        int i = 0;
        byte[] byteArr = new byte[numofBytes];
        for(i=0;i<numofBytes;i++)
            byteArr[i] =  this.readByte();

        return byteArr;
    }

    public CffReader(InputStream inStream) throws IOException {
        this.bufferedStream = new BufferedInputStream(inStream);
        this.dataStream = new DataInputStream(bufferedStream);
        this.filePosition = 0;
        // Marks the start so seek() can rewind the stream.
        this.bufferedStream.mark(Integer.MAX_VALUE);
    }

    /**
     * At end of stream read() gives -1, which the mask turns into 255, so a short read raises no
     * exception.
     */
    public int[] readUnsignedBytes(int length) throws IOException {
        int i = 0;
        int[] unsignedBytes = new int[length];
        for(i=0;i<length;i++)
            unsignedBytes[i] =  this.read()&0x000000FF;

        return unsignedBytes;
    }

    public final short  readShort() throws IOException {
        return dataStream.readShort();
    }

    /**
     * The mask to long keeps the top byte from sign-extending: 0xFF 0x00 0x00 0x01 gives
     * 4278190081 rather than a negative int.
     */
    public long readUnsignedInt() throws IOException {
        int ch1 = this.read();
        int ch2 = this.read();
        int ch3 = this.read();
        int ch4 = this.read();
        return ((ch1 << 24) | (ch2 << 16) | (ch3 << 8) | (ch4 << 0))&0x00000000FFFFFFFFL;
    }

    public byte readByte() throws IOException {
        this.filePosition++;
        return dataStream.readByte();
    }

    /**
     * True when available() reports unread bytes; an I/O error is printed and counts as no data.
     */
    public boolean hasRemaining() {
        try {
            if(this.length()>0)
                return true;
            else
                return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final int readInt() throws IOException {
        return dataStream.readInt();
    }

    /**
     * CFF OffSize: one unsigned byte giving the byte width that readOffset expects.
     */
    public int readOffSize() throws IOException {
        return this.readUnsignedByte();
    }

    public int readCard16() throws IOException {
        return this.readUnsignedShort();
    }

    /**
     * The position is absolute from where the stream stood at construction, and the cost grows
     * with it because every byte is re-read; past the end, read() returns -1 but the counter still
     * reaches position.
     */
    public void seek(long position) throws IOException {
        int i = 0;
        this.bufferedStream.reset();
        this.filePosition = 0;
        for(i=0;i<position;i++) {
            dataStream.read();
            this.filePosition++;
        }
    }

    public final double readDouble() throws IOException {
        return dataStream.readDouble();
    }

    public int read() throws IOException{
        this.filePosition++;
        return dataStream.read();
    }

    public final void readFully(byte b[], int off, int len) throws IOException {
        dataStream.readFully(b, off, len);
    }

    public final float readFloat() throws IOException {
        return dataStream.readFloat();
    }

    public final String readUTF() throws IOException {
        return dataStream.readUTF();
    }

    public int read(byte[] byteArr, int offset, int len) throws IOException{
        int i = 0;

        i = dataStream.read(byteArr, offset, len);

        this.filePosition = filePosition + i;

        return i;
    }

    /**
     * A line ends at '\n', end of stream or '\r'; after '\r' one more byte is read and, unless it
     * is '\n', seek returns to just after the '\r' so that byte starts the next line. Bytes become
     * chars one to one. "ab\r\ncd" yields "ab", then "cd", then null.
     */
    public final String readLine() throws IOException {
        StringBuffer lineBuffer = new StringBuffer();
        int inputChar = -1;

        boolean atEOL = false;
        while (!atEOL) {
            switch (inputChar = read()) {
                case -1:
                case '\n':
                    atEOL = true;
                    break;
                case '\r':
                    atEOL = true;
                    long cur = this.getFilePointer();
                    if ((read()) != '\n') {

                        seek(cur);

                    }
                    break;
                default:
                    lineBuffer.append((char) inputChar);
                    break;
            }
        }

        if ((inputChar == -1) && (lineBuffer.length() == 0)) {
            return null;
        }
        return lineBuffer.toString();
    }

    public void setFilePointer(long position) throws IOException {
        this.seek(position);
    }

    public final int readUnsignedByte() throws IOException {
        this.filePosition++;
        return dataStream.readUnsignedByte();
    }

    public void close() throws IOException {
        dataStream.close();
    }

    public int read(byte[] b) throws IOException {
        int i = 0;

        i = dataStream.read(b);

        this.filePosition = filePosition + i;

        return i;
    }

    public final int readUnsignedShort() throws IOException {
        this.filePosition += 2;
        return dataStream.readUnsignedShort();
    }

    /**
     * CFF string ID: a two-byte unsigned index.
     */
    public int readSID() throws IOException {
        return readUnsignedShort();
    }

    /**
     * Same line rules as readLine, but bytes come from in, and after a lone '\r' in is sought to
     * the position this reader reports.
     */
    private String readLineFrom(CffReader in) throws IOException {
        StringBuffer lineBuffer = new StringBuffer();
        int inputChar = -1;

        boolean atEOL = false;
        while (!atEOL) {
            switch (inputChar = in.read()) {
                case -1:
                case '\n':
                    atEOL = true;
                    break;
                case '\r':
                    atEOL = true;
                    long cur = this.getFilePointer();
                    if ((in.read()) != '\n') {

                        in.seek(cur);

                    }
                    break;
                default:
                    lineBuffer.append((char) inputChar);
                    break;
            }
        }

        if ((inputChar == -1) && (lineBuffer.length() == 0)) {
            return null;
        }
        return lineBuffer.toString();
    }

    public final long readLong() throws IOException {
        return dataStream.readLong();
    }

    public long getFilePointer() throws IOException {
        return this.filePosition;
    }

    public final void readFully(byte b[]) throws IOException {
        dataStream.readFully(b);
        this.filePosition = filePosition + b.length;
    }

    public final char readChar() throws IOException {
        return dataStream.readChar();
    }

    /**
     * Big-endian value of offSize bytes: offSize 2 with 0x01 0x2C gives 300; offSize 0 gives 0.
     */
    public int readOffset(int offSize) throws IOException {
        int value = 0;
        int i = 0;

        for (i = 0; i < offSize; i++)
        {
            value = (value << 8) | readUnsignedByte();
        }

        return value;

    }

    public boolean readBoolean() throws IOException {
        return dataStream.readBoolean();
    }

    /**
     * available() counts bytes readable without blocking from here, not the total size of the
     * data.
     */
    public long length() throws IOException {
        return this.dataStream.available();
    }

    /**
     * CFF Card8: one unsigned byte, 0 to 255.
     */
    public int readCard8() throws IOException {
        return this.readUnsignedByte();
    }

}
