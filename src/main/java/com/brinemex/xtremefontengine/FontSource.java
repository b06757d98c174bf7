/*
 * Declares a package-private reader and writer whose value-returning methods return 0, 0.0, 0f,
 * false or null, and whose void methods (writes, seek, setFilePointer, setLength, readFully,
 * close) do nothing, so callers get neutral values and the position never moves. Its method names
 * match java.io.RandomAccessFile, plus font-oriented reads such as readCard8, readCard16,
 * readOffSize, readOffset and readSID. Neither the class nor its public methods are final, so a
 * subclass can override them; fill is private and cannot be reached that way.
 */
package com.brinemex.xtremefontengine;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.channels.FileChannel;

class FontSource 
{
    public char readChar() throws IOException {return 0;} 
    public int readUnsignedByte() throws IOException {return 0;}
    public int readOffset(int offSize) throws IOException {return 0;}
    /**
     * Returns null for any count, so a caller that indexes or loops over the result gets a
     * NullPointerException.
     */
    public int[] readUnsignedBytes(int numberOfBytes) throws IOException {return null;}
    public double readDouble() throws IOException {return 0.0;}
    public void writeByte(int v) throws IOException {}
    public int skipBytes(int n) throws IOException {return 0;}
    public void writeUTF(String str) throws IOException {}
    public short readShort() throws IOException {return 0;}
    public float readFloat() throws IOException {return 0f;}
    public void writeChars(String s) throws IOException {}
    public void readFully(byte[] b, int off, int len) throws IOException {}
    public FileChannel getChannel() {return null;}
    public int readOffSize() throws IOException {return 0;}
    public void write(int b) throws IOException {}
    private void fill(byte[] buffer,int offset,int length) throws IOException {} 
    public boolean hasRemaining() throws IOException {return false;}
    public int readCard16() throws IOException {return 0;}
    public String getAbsoluteFilePath() {return null;}
    public void readFully(byte[] b) throws IOException {}
    public void writeShort(int v) throws IOException {}
    public void writeFloat(float v) throws IOException {}
    public String readUTF() throws IOException {return null;}
    public long length() throws IOException {return 0;}
    /**
     * Returns 0 and never -1, so end of input cannot be detected from this value; length() and
     * hasRemaining() report 0 and false instead.
     */
    public int read() throws IOException {return 0;}
    public int readSID() throws IOException {return 0;}
    public int readUnsignedShort() throws IOException {return 0;}
    public int readInt() throws IOException {return 0;}
    public long readUnsignedInt() throws IOException {return 0;}
    public boolean readBoolean() throws IOException {return false;}
    /**
     * Leaves b untouched and reports 0 bytes read for any off and len.
     */
    public int read(byte[] b,int off,int len) throws IOException {return 0;}
    public void writeBoolean(boolean v) throws IOException {}
    public void writeDouble(double v) throws IOException {}
    public void writeChar(int v) throws IOException {}
    public byte[] readBytes(int length) throws IOException {return null;}
    public void writeBytes(String s) throws IOException {}
    public void setFilePointer(long newPosition) throws IOException {}
    public void setLength(long newLength) throws IOException {}
    public String readLine() throws IOException {return null;}
    public void seek(long pos) throws IOException {}
    public void writeInt(int v) throws IOException {}
    public byte readByte() throws IOException {return 0;}
    public int readCard8() throws IOException {return 0;}
    public int read(byte[] b) throws IOException {return 0;}
    public void close() throws IOException {}
    /**
     * Stays 0 whatever seek or setFilePointer was given, since neither of them stores a position.
     */
    public long getFilePointer() throws IOException {return 0;}
    public void write(byte[] b,int off,int len) throws IOException {}
    public long readLong() throws IOException {return 0;}
    public void write(byte[] b) throws IOException {}
    public FileDescriptor getFD() throws IOException {return null;}
    public String readString() throws IOException {return null;}
	public void writeLong(long v) throws IOException {}
}
