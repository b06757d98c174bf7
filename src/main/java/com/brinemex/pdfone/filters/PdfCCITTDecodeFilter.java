/*
 * Decodes CCITT fax data into packed pixel rows, which a caller pulls one byte at a time through
 * getChar. getChar refills rowBytes through readRow. readRow skips fill bits and EOL codes,
 * chooses one- or two-dimensional coding from K and the tag bit, and decodes the line into
 * changing elements in codingLine. paintRow turns those elements into bits. The finished line then
 * becomes refLine, the reference that the next two-dimensional line is coded against. Codes are
 * read through 13-bit lookup tables built once in the static initializer, and each instance keeps
 * its own bit position and line state, so it reads one image in order.
 */
package com.brinemex.pdfone.filters;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * @exclude
 * Decoder of the CCITTFaxDecode filter: ITU-T T.4 one-dimensional (modified
 * Huffman) and two-dimensional (modified READ) coding and ITU-T T.6 (Group 4).
 * The decoded rows are packed 1 bit per pixel, each row padded to whole bytes;
 * a black pixel is 0 unless blackIs1 is set.
 */
public class PdfCCITTDecodeFilter
{
	/**
	 * Returned by getChar at the end of the image, and by readRun for a bit pattern that matches
	 * no code.
	 */
	private static final int EOF = -1;

	/* Terminating codes of the white runs 0..63 (T.4 Table 2). */
	private static final String[] WHITE_TERMINATING = {
		"00110101", "000111", "0111", "1000", "1011", "1100", "1110", "1111",
		"10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101",
		"101010", "101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100",
		"0101000", "0101011", "0010011", "0100100", "0011000", "00000010", "00000011", "00011010",
		"00011011", "00010010", "00010011", "00010100", "00010101", "00010110", "00010111", "00101000",
		"00101001", "00101010", "00101011", "00101100", "00101101", "00000100", "00000101", "00001010",
		"00001011", "01010010", "01010011", "01010100", "01010101", "00100100", "00100101", "01011000",
		"01011001", "01011010", "01011011", "01001010", "01001011", "00110010", "00110011", "00110100" };

	/* Terminating codes of the black runs 0..63 (T.4 Table 2). */
	private static final String[] BLACK_TERMINATING = {
		"0000110111", "010", "11", "10", "011", "0011", "0010", "00011",
		"000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
		"0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111", "00000101000",
		"00000010111", "00000011000", "000011001010", "000011001011", "000011001100", "000011001101", "000001101000", "000001101001",
		"000001101010", "000001101011", "000011010010", "000011010011", "000011010100", "000011010101", "000011010110", "000011010111",
		"000001101100", "000001101101", "000011011010", "000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
		"000001100100", "000001100101", "000001010010", "000001010011", "000000100100", "000000110111", "000000111000", "000000100111",
		"000000101000", "000001011000", "000001011001", "000000101011", "000000101100", "000001011010", "000001100110", "000001100111" };

	/* Make-up codes of the white runs 64, 128 .. 1728 (T.4 Table 3). */
	private static final String[] WHITE_MAKEUP = {
		"11011", "10010", "010111", "0110111", "00110110", "00110111", "01100100", "01100101",
		"01101000", "01100111", "011001100", "011001101", "011010010", "011010011", "011010100", "011010101",
		"011010110", "011010111", "011011000", "011011001", "011011010", "011011011", "010011000", "010011001",
		"010011010", "011000", "010011011" };

	/* Make-up codes of the black runs 64, 128 .. 1728 (T.4 Table 3). */
	private static final String[] BLACK_MAKEUP = {
		"0000001111", "000011001000", "000011001001", "000001011011", "000000110011", "000000110100", "000000110101", "0000001101100",
		"0000001101101", "0000001001010", "0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
		"0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100", "0000001010101", "0000001011010",
		"0000001011011", "0000001100100", "0000001100101" };

	/* Extended make-up codes of both colours, runs 1792, 1856 .. 2560 (T.4 Table 3). */
	private static final String[] EXTENDED_MAKEUP = {
		"00000001000", "00000001100", "00000001101", "000000010010", "000000010011", "000000010100", "000000010101",
		"000000010110", "000000010111", "000000011100", "000000011101", "000000011110", "000000011111" };

	/* Two-dimensional mode codes (T.4 Table 4), indexed by mode. */
	private static final int VERTICAL_0 = 3, HORIZONTAL = 7, PASS = 8, EXTENSION = 9;
	/**
	 * Entries 0 to 6 are the vertical modes, so mode - VERTICAL_0 is the offset of a1 from b1,
	 * from -3 to 3; entry 7 is horizontal, 8 is pass, and 9 is the extension code that decode2D
	 * refuses.
	 */
	private static final String[] MODE_CODES = {
		"0000010", "000010", "010", "1", "011", "000011", "0000011", "001", "0001", "0000001" };

	/**
	 * Thirteen bits cover the longest code (13 bits, among the black make-up codes), so one table
	 * lookup decodes any code. An entry holds the code length in its high 16 bits and the run
	 * length or mode in its low 16 bits, or -1 where no code starts with those bits.
	 */
	private static final int LOOKUP_BITS = 13;
	private static final int[] WHITE = new int[1 << LOOKUP_BITS];
	private static final int[] BLACK = new int[1 << LOOKUP_BITS];
	private static final int[] MODES = new int[1 << LOOKUP_BITS];

	static
	{
		// Filling with -1 first makes every pattern that no code covers, including the EOL code
		// and an all-zero window, read as invalid.
		Arrays.fill(WHITE, -1);
		Arrays.fill(BLACK, -1);
		Arrays.fill(MODES, -1);
		for (int i = 0; i < 64; i++)
		{
			putCode(WHITE, WHITE_TERMINATING[i], i);
			putCode(BLACK, BLACK_TERMINATING[i], i);
		}
		for (int i = 0; i < WHITE_MAKEUP.length; i++)
		{
			// Make-up entry i stands for the run (i + 1) * 64, so index 0 is 64 and index 26 is
			// 1728.
			putCode(WHITE, WHITE_MAKEUP[i], (i + 1) * 64);
			putCode(BLACK, BLACK_MAKEUP[i], (i + 1) * 64);
		}
		for (int i = 0; i < EXTENDED_MAKEUP.length; i++)
		{
			// The extended make-up codes are the same for both colours: index 0 is 1792 and index
			// 12 is 2560.
			putCode(WHITE, EXTENDED_MAKEUP[i], 1792 + i * 64);
			putCode(BLACK, EXTENDED_MAKEUP[i], 1792 + i * 64);
		}
		for (int i = 0; i < MODE_CODES.length; i++)
			putCode(MODES, MODE_CODES[i], i);
	}

	private byte[] input;
	/**
	 * Index of the next unread bit, counted from the most significant bit of input[0]; it may run
	 * past totalBits, where peekBits reads zeros.
	 */
	private int bitPos;
	private int totalBits;
	/**
	 * Negative K codes every line two-dimensionally, 0 codes every line one-dimensionally, and a
	 * positive K reads a tag bit before each line.
	 */
	private int K;
	private boolean encodedByteAlign;
	private int columns;
	private int rows;
	private boolean blackIs1;
	/**
	 * Rows decoded so far, compared against rows when that is positive.
	 */
	private int row;
	/**
	 * Set once the data, the end-of-block pattern or a bad code ends the image; readRow then
	 * returns false at once.
	 */
	private boolean eof;
	/**
	 * Becomes true at the first EOL; from then on, with K >= 0, readRow no longer aligns to a byte
	 * before a line.
	 */
	private boolean eolSeen;

	/* Changing elements of the reference line and of the line being decoded. */
	private int[] refLine;
	/**
	 * Changing elements in non-decreasing order: even indices are white-to-black changes and odd
	 * indices black-to-white; the list is closed by three copies of columns.
	 */
	private int[] codingLine;
	/**
	 * Number of real entries in codingLine, at most columns + 1, a limit that addChange enforces.
	 */
	private int codingCount;

	/**
	 * The last decoded row, one bit per pixel, high bit first.
	 */
	private byte[] rowBytes;
	/**
	 * Next byte of rowBytes for getChar; equal to its length when the row is used up.
	 */
	private int rowIndex;

	/**
	 * @exclude
	 * Constructs a decoder with the parameters of the CCITTFaxDecode filter.
	 * EOL codes and the end-of-block pattern (EOFB, RTC) are recognized
	 * wherever they stand, so endOfLine and endOfBlock need no further work;
	 * decoding ends after the given number of rows (when positive), at the
	 * end-of-block pattern or at the end of the data.
	 */
	public PdfCCITTDecodeFilter(ByteBuffer data, int K, boolean endOfLine, boolean encodedByteAlign, int columns, int rows, boolean endOfBlock, boolean blackIs1)
	{
		// The duplicate shares the data but has its own position, so reading it leaves the
		// caller's position where it was; only the bytes from the position to the limit are
		// copied.
		ByteBuffer buffer = data.duplicate();
		input = new byte[buffer.remaining()];
		buffer.get(input);
		totalBits = input.length * 8;
		this.K = K;
		this.encodedByteAlign = encodedByteAlign;
		this.columns = columns;
		this.rows = rows;
		this.blackIs1 = blackIs1;
		// Room for columns + 1 changing elements plus three sentinels: with codingCount at most
		// columns + 1, the sentinels reach index columns + 3.
		refLine = new int[columns + 5];
		codingLine = new int[columns + 5];
		// The first reference line is an all-white line: all its changing elements sit at columns,
		// so the b1 search of the first two-dimensional row ends there.
		refLine[0] = refLine[1] = refLine[2] = columns;
		// Rows are padded to whole bytes; 10 columns, for example, take 2 bytes.
		rowBytes = new byte[(columns + 7) / 8];
		// Marks the row as used up, so the first getChar call decodes row 0.
		rowIndex = rowBytes.length;
	}

	/**
	 * @exclude
	 * Returns the next byte of the decoded image, or -1 at the end.
	 */
	public int getChar()
	{
		// A new row is decoded only when every byte of the previous one has been handed out.
		if (rowIndex >= rowBytes.length)
		{
			if (!readRow())
				return EOF;
			rowIndex = 0;
		}
		// Masking gives 0 to 255, which keeps -1 free to signal the end.
		return rowBytes[rowIndex++] & 0xFF;
	}

	/**
	 * Returns the string unchanged.
	 */
	public static String decodeString(String s)
	{
		return s;
	}

	/**
	 * Fills every index whose top bits equal the code, so a 13-bit peek finds the code whatever
	 * bits follow it. For "0111" (white run 2, 4 bits) the indices 7 << 9 = 3584 to 4095 all get
	 * (4 << 16) | 2.
	 */
	private static void putCode(int[] table, String code, int value)
	{
		int length = code.length();
		int bits = Integer.parseInt(code, 2);
		for (int i = bits << (LOOKUP_BITS - length); i < (bits + 1) << (LOOKUP_BITS - length); i++)
			table[i] = (length << 16) | value;
	}

	/* The next n (at most 17) bits, zeros past the end of the data. */
	private int peekBits(int n)
	{
		// Three bytes give 24 bits, and the shift drops the bits before bitPos and those after the
		// n wanted ones. At bitPos 13 with n = 12, index is 1, the offset within the byte is 5 and
		// the shift is 24 - 5 - 12 = 7. The limit of 17 keeps the shift from going negative when
		// the offset is 7.
		int index = bitPos >> 3;
		int bits = (byteAt(index) << 16) | (byteAt(index + 1) << 8) | byteAt(index + 2);
		return (bits >>> (24 - (bitPos & 7) - n)) & ((1 << n) - 1);
	}

	private int byteAt(int index)
	{
		// Bytes past the end read as zero, so look-ahead near the end of the data needs no bounds
		// check.
		return index < input.length ? input[index] & 0xFF : 0;
	}

	private void alignToByte()
	{
		// Rounds up to a multiple of 8: 13 becomes 16, and 16 stays 16.
		bitPos = (bitPos + 7) & ~7;
	}

	/* Decodes the next row into rowBytes; false at the end of the image. */
	private boolean readRow()
	{
		// A rows value of 0 or less sets no row limit.
		if (eof || (rows > 0 && row >= rows))
			return false;
		// lines begin on a byte boundary; where EOLs are used (K >= 0) the fill
		// bits stand before each EOL instead, so that the EOL ends on one
		if (encodedByteAlign && !(K >= 0 && eolSeen))
			alignToByte();
		// fill bits and EOLs; a second EOL ends the block (EOFB of T.6, RTC of T.4)
		int eols = 0;
		while (true)
		{
			// No run or mode code begins with 12 zeros, so such bits can only be fill; they are
			// skipped one at a time until the window holds an EOL or a code.
			while (bitPos < totalBits && peekBits(12) == 0)
				bitPos++;
			if (bitPos >= totalBits)
			{
				eof = true;
				return false;
			}
			// Anything other than the EOL pattern 000000000001 is the start of the line's data.
			if (peekBits(12) != 1)
				break;
			bitPos += 12;
			eolSeen = true;
			// With mixed coding, a tag bit 1 followed by the start of a further EOL also ends the
			// block. For the bits 1000000000001 after an EOL, peekBits(13) is 0x1001, and masking
			// off the last bit gives 0x1000.
			if (++eols == 2 || (K > 0 && (peekBits(13) & 0x1FFE) == 0x1000))
			{
				eof = true;
				return false;
			}
		}
		// the tag bit after the EOL of mixed coding: 1 for a one-dimensional line
		boolean twoDimensional = K < 0;
		// K < 0 makes every line two-dimensional and K == 0 every line one-dimensional; only K > 0
		// reads the tag bit and consumes it.
		if (K > 0)
			twoDimensional = peekBits(1) == 0;
		if (K > 0)
			bitPos++;
		codingCount = 0;
		// A line that failed, or that read past the data, is still painted and returned, but eof
		// makes it the last row.
		if (!(twoDimensional ? decode2D() : decode1D()) || bitPos > totalBits)
			eof = true;
		// The three sentinels let this line, once it is the reference, stop the b1 search and
		// still supply refLine[b + 1] for pass mode.
		codingLine[codingCount] = codingLine[codingCount + 1] = codingLine[codingCount + 2] = columns;
		paintRow();
		// Swapping the arrays makes this line the next reference without copying, and reuses the
		// old reference array as the next coding line.
		int[] line = refLine;
		refLine = codingLine;
		codingLine = line;
		row++;
		return true;
	}

	/* Reads a run of the given colour (0 white, 1 black): make-up codes and a terminating code. */
	private int readRun(int color)
	{
		// Make-up codes (64 or more, extended ones up to 2560) add to the run and the loop
		// continues; the first terminating code (below 64) ends it. A white run of 100 reads 11011
		// (64) and then 00010101 (36).
		int[] table = color == 0 ? WHITE : BLACK;
		int run = 0;
		while (true)
		{
			int code = table[peekBits(LOOKUP_BITS)];
			// An unknown pattern, such as an EOL inside a line or zeros past the data, yields -1.
			if (code < 0)
				return EOF;
			bitPos += code >>> 16;
			run += code & 0xFFFF;
			if ((code & 0xFFFF) < 64)
				return run;
		}
	}

	private boolean addChange(int position)
	{
		// Refuses entries beyond columns + 1, which keeps codingLine and its sentinels within the
		// array on corrupt data.
		if (codingCount > columns)
			return false;
		codingLine[codingCount++] = position;
		return true;
	}

	/* One-dimensional (modified Huffman) line. */
	private boolean decode1D()
	{
		// Runs alternate starting with white, and each run end is one changing element; a0 is
		// clamped so that an overlong run stops at the edge. With 8 columns, white 3 and black 5
		// give the changes 3 and 8, and a white run of 0 makes the row start black.
		int a0 = 0;
		int color = 0;
		while (a0 < columns)
		{
			int run = readRun(color);
			if (run < 0)
				return false;
			a0 = Math.min(a0 + run, columns);
			if (!addChange(a0))
				return false;
			color ^= 1;
		}
		return true;
	}

	/* Two-dimensional (modified READ) line, coded against refLine. */
	private boolean decode2D()
	{
		// a0 starts at -1, an imaginary position before the first pixel, so a change at 0 still
		// lies to its right.
		int a0 = -1;
		int color = 0;
		int b = 0;
		while (a0 < columns)
		{
			int code = MODES[peekBits(LOOKUP_BITS)];
			// An unknown code or the extension code ends the line as failed.
			if (code < 0 || (code & 0xFFFF) == EXTENSION)
				return false;
			bitPos += code >>> 16;
			int mode = code & 0xFFFF;
			// b1: first changing element right of a0 of the colour opposite to a0's
			if (b > 0)
				b--;
			// Even entries of refLine are white-to-black changes, so the parity test keeps only
			// changes away from a0's colour; the sentinels end the search at columns.
			while (refLine[b] <= a0 || (b & 1) != color)
				b++;
			int b1 = refLine[b];
			// Pass mode moves a0 to b2, the next change after b1; the colour stays the same and no
			// change is recorded.
			if (mode == PASS)
			{
				a0 = refLine[b + 1];
			}
			else if (mode == HORIZONTAL)
			{
				// Horizontal mode codes two runs directly, first of a0's colour and then of the
				// other, starting from max(a0, 0). From a0 = -1, white 4 and black 2 give the
				// changes 4 and 6 and set a0 = 6; after two runs the colour is unchanged.
				int start = Math.max(a0, 0);
				int run1 = readRun(color);
				int run2 = run1 < 0 ? EOF : readRun(color ^ 1);
				if (run2 < 0)
					return false;
				int a1 = Math.min(start + run1, columns);
				a0 = Math.min(a1 + run2, columns);
				if (!addChange(a1) || !addChange(a0))
					return false;
			}
			else
			{
				// Vertical mode puts a1 at b1 plus an offset of -3 to 3, kept between max(a0, 0)
				// and columns. With b1 = 10 and mode 4 (one to the right), a1 is 11; the colour
				// then flips.
				a0 = Math.min(Math.max(b1 + mode - VERTICAL_0, Math.max(a0, 0)), columns);
				if (!addChange(a0))
					return false;
				color ^= 1;
			}
		}
		return true;
	}

	/* Writes the row's pixels from its changing elements. */
	private void paintRow()
	{
		// The row starts all white, 0xFF when black is 0 and 0 when blackIs1 is set; spans end at
		// columns at most, so the padding bits of the last byte keep this white fill.
		Arrays.fill(rowBytes, blackIs1 ? (byte) 0 : (byte) 0xFF);
		// Entries i and i + 1 bound the black span from codingLine[i] up to but not including
		// codingLine[i + 1]. The loop stops at a span that starts at columns, which covers the
		// sentinels, and a sentinel always supplies entry i + 1.
		for (int i = 0; i < codingCount && codingLine[i] < columns; i += 2)
		{
			for (int x = codingLine[i]; x < codingLine[i + 1];)
			{
				// Whole bytes are written at once when x is byte-aligned and 8 pixels remain. A
				// span from 3 to 12 sets pixels 3 to 7 and then 8 to 11 one bit at a time, while 0
				// to 16 writes two whole bytes.
				if ((x & 7) == 0 && x + 8 <= codingLine[i + 1])
				{
					rowBytes[x >> 3] = blackIs1 ? (byte) 0xFF : (byte) 0;
					x += 8;
				}
				else
				{
					if (blackIs1)
						rowBytes[x >> 3] |= 0x80 >>> (x & 7);
					else
						rowBytes[x >> 3] &= ~(0x80 >>> (x & 7));
					x++;
				}
			}
		}
	}
}
