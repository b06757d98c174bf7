/*
 * Reads and writes a font file through one RandomAccessFile, so all reads, writes and seeks share
 * a single file pointer. The font-format helpers (Card8, Card16, SID, OffSize, offsets, unsigned
 * ints and strings) are built on the file's big-endian primitives. Callers must call close to
 * release the handle.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/**
 * A {@link FontSource} that reads a font from a {@link File} through a
 * {@link RandomAccessFile}.
 */
class FileFontSource extends FontSource {
	/**
	 * Opened in the constructor with the given mode. Every method here moves or reads this file's
	 * pointer.
	 */
	RandomAccessFile file;
	String absolutePath;

	/**
	 * Opens the given <code>File</code> in the given
	 * <code>RandomAccessFile</code> mode.
	 * 
	 * @param file
	 *            the file you are opening.
	 */
	public FileFontSource(File file, String mode) throws FileNotFoundException {
		absolutePath = file.getAbsolutePath();
		this.file = new RandomAccessFile(file, mode);
	}

	public FileFontSource(String pathname, String mode)
			throws FileNotFoundException {
		this(new File(pathname), mode);
		// Replaces the resolved path with the pathname exactly as given, so getAbsoluteFilePath
		// can return a relative path.
		this.absolutePath = pathname;
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public void setFilePointer(long position) throws IOException {
		seek(position);
	}

	@Override
	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

	public final void readFully(byte[] b, int o, int l) throws IOException {
		file.readFully(b, o, l);
	}

	@Override
	public void seek(long position) throws IOException {
		file.seek(position);
	}

	public int read(byte[] b, int o, int l) throws IOException {
		return file.read(b, o, l);
	};

	public int read(byte[] b) throws IOException {
		return file.read(b);
	};

	public final FileChannel getChannel() {
		return file.getChannel();
	};

	public final void readFully(byte[] b) throws IOException {
		// Seeks to 0 first, so the read always starts at the beginning of the file and leaves the
		// pointer just after the bytes read. If the file is shorter than the array, EOFException
		// is thrown.
		file.seek(0);
		file.readFully(b);
	};

	public byte[] readBytes(int count) throws IOException {
		byte[] b = new byte[count];
		// Reads signed bytes one at a time. If fewer than count bytes remain, EOFException is
		// thrown.
		for (int i = 0; i < count; i++)
			b[i] = readByte();
		return b;
	}

	public int readOffset(int offSize) throws IOException {
		int Offset = 0;
		for (int i = 0; i < offSize; i++)
			Offset = Offset << 8 | readUnsignedByte();
		return Offset;
	}

	public int readCard16() throws IOException {
		return readUnsignedShort();
	}

	public String readString() throws IOException {
		StringBuffer s = new StringBuffer();
		int val = -1;
		val = readByte();
		// Skips one leading byte of 31 or less. It then collects bytes above 31 and drops the
		// terminating byte. For example, 0x0A 'A' 'B' 0x00 yields "AB". readByte is signed, so
		// bytes from 0x80 up end the string. End of file inside the loop returns what was read so
		// far, but end of file on the first two reads propagates.
		if (val <= 31)
			val = readByte();
		while (val > 31) {
			s.append((char) val);
			try {
				val = readByte();
			} catch (EOFException ex) {
				return s.toString();
			}
		}
		return s.toString();
	}

	public int readCard8() throws IOException {
		return readUnsignedByte();
	}

	public int readSID() throws IOException {
		return readUnsignedShort();
	}

	public int readOffSize() throws IOException {
		return readUnsignedByte();
	}

	public int[] readUnsignedBytes(int count) throws IOException {
		int[] b = new int[count];
		for (int i = 0; i < count; i++)
			b[i] = (read() & 0xff);
		return b;
	}

	public boolean hasRemaining() throws IOException {
		// True while the pointer is before the end of the file.
		return (this.getFilePointer() < this.length());
	}

	public String getAbsoluteFilePath() {
		return absolutePath;
	}

	public int skipBytes(int n) throws IOException {
		// Near the end of the file it can skip fewer than n bytes. The return value is the number
		// actually skipped.
		return file.skipBytes(n);
	}

	public void write(int b) throws IOException {
		file.write(b);
	};

	public void write(byte[] b) throws IOException {
		file.write(b);
	};

	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	private void fill(byte[] b, int c, int len) throws IOException {
		file.write(b, c, len);
	}

	public final void writeBoolean(boolean v) throws IOException {
		file.writeBoolean(v);
	};

	public final void writeByte(int v) throws IOException {
		file.writeByte(v);
	};

	public final void writeShort(int v) throws IOException {
		file.writeShort(v);
	};

	public final void writeChar(int v) throws IOException {
		file.writeChar(v);
	};

	public final void writeInt(int v) throws IOException {
		file.writeInt(v);
	};

	public final void writeLong(long v) throws IOException {
		file.writeLong(v);
	};

	public final void writeFloat(float v) throws IOException {
		file.writeFloat(v);
	};

	public final void writeDouble(double v) throws IOException {
		file.writeDouble(v);
	};

	public final void writeBytes(String s) throws IOException {
		file.writeBytes(s);
	};

	public final void writeChars(String s) throws IOException {
		file.writeChars(s);
	};

	public final void writeUTF(String str) throws IOException {
		file.writeUTF(str);
	};

	public final short readShort() throws IOException {
		return file.readShort();
	};

	public final int readInt() throws IOException {
		return file.readInt();
	};

	public final long readLong() throws IOException {
		return file.readLong();
	};

	public final float readFloat() throws IOException {
		return file.readFloat();
	};

	public final double readDouble() throws IOException {
		return file.readDouble();
	};

	public final int readUnsignedByte() throws IOException {
		return file.readUnsignedByte();
	};
	
	public final int readUnsignedShort() throws IOException {
		return file.readUnsignedShort();
	};

	public long readUnsignedInt() throws IOException {
		int ch1 = read();
		int ch2 = read();
		int ch3 = read();
		int ch4 = read();

		// Masks the result to a long so a top byte of 0x80 or more stays positive. For example, FF
		// 00 00 01 gives 4278190081.
		return (ch1 << 24 | ch2 << 16 | ch3 << 8 | ch4) & 0xffffffffL;
	}

	public final String readLine() throws IOException {
		// RandomAccessFile.readLine widens each byte to a char and returns null at end of file.
		return file.readLine();
	};

	public boolean readBoolean() throws IOException {
		return file.readBoolean();
	};

	public byte readByte() throws IOException {
		return file.readByte();
	};

	public final char readChar() throws IOException {
		return file.readChar();
	};

	public final String readUTF() throws IOException {
		return file.readUTF();
	};

	public void setLength(long newLength) throws IOException {
		// Truncates or extends the underlying file. If the file is truncated below the pointer,
		// the pointer moves to the new end.
		file.setLength(newLength);
	}

	public void close() throws IOException {
		file.close();
	};

	public final FileDescriptor getFD() throws IOException {
		return file.getFD();
	};

	public long length() throws IOException {
		return file.length();
	};
}
