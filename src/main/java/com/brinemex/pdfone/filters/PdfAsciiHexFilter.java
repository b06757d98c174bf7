package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfExtGraphicState;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

/**
 * Implemention of ASCIIHexDecode filter as per PDF Specification.
 */
public final class PdfAsciiHexFilter {
	private final static PdfName filterKey = new PdfName("");
	private final static PdfName filterName = new PdfName("");
	private static PdfAsciiHexFilter instance;
	private final static char endOfDataMarker = '>';

	/**
	 * Returns singleton instance of PdfAsciiHexFilter class.
	 */
	synchronized static PdfAsciiHexFilter getInstance() {
		if (instance == null) {
			instance = new PdfAsciiHexFilter();
		}
		return instance;
	}

	private PdfAsciiHexFilter() {
	}

	/**
	 * Returns hexadecimal encoded byte sequence of the input byte sequence.
	 * @param bb the input byte sequence.
	 * @return the encoded byte sequence.
	 * @see PdfAsciiHexFilter#decode(ByteBuffer)
	 */
	public static ByteBuffer encode(ByteBuffer bb) {
		if (bb == null)
			return null;
		ByteBuffer out = ByteBuffer.allocate((2 * bb.capacity()) + 1);
		for (int i = 0; i < bb.capacity(); i++) {
			int byteData = bb.get(i);
			char nLow = Integer.toString(byteData >> 4 & 0xF, 16).charAt(0);
			char nHigh = Integer.toString(byteData & 0xF, 16).charAt(0);
			out.put((byte) nLow);
			out.put((byte) nHigh);
		}
		out.put((byte) endOfDataMarker);

		return out;

	}

	/**
	 * Adds /ASCIIHexDecode to the stream's /Filter. Creates the /Filter if it
	 * doesn't exist. Encodes stream's buffer.
	 * @param s the stream to be filtered.
	 * @throws PdfException if the contents in stream's dictionary are corrupted.
	 * @see PdfAscii85Filter#encode(PdfStream)
	 */
	public static void encode(PdfStream s) throws PdfException {
		
		s.setBuffer(encode(s.getBuffer()));
		PdfDict sDict = s.getDictionary();
		PdfObject fltr = sDict.getValue(filterKey);
		if (fltr == null) {
			sDict.getMap().put(filterKey, filterName);
		} else if (fltr instanceof PdfArray) {
			((PdfArray)fltr).getList().add(0, filterName);
		} else if (fltr instanceof PdfName) {
			ArrayList<PdfObject> filters = new ArrayList<PdfObject>();
			filters.add(filterName);
			filters.add(fltr);
			sDict.getMap().put(filterKey, new PdfArray(filters));
		} else {
			throw new PdfBadFileException(PdfMessages.getString(LoggerFactory.h("")));
		}
	}

	/**
	 * Returns PDF AsciiHex decoded ByteBuffer.
	 * @param bb ByteBuffer to be decoded.
	 * @return PDF AsciiHex decoded ByteBuffer.
	 * @throws PdfBadFileException in case the ASCIIHex data is corrupted.
	 */
	public static ByteBuffer decode(ByteBuffer bb) throws PdfBadFileException {
		if (bb == null)
			return null;
		CharBuffer data = CharBuffer.allocate(bb.capacity());
		try {
			for (int index = 0; index < (int) bb.capacity(); index++) {
				char c = (char) (bb.get(index));
				data.put(c);
			}
		} catch (Exception e) {
			throw new PdfBadFileException(PdfMessages.getString(LoggerFactory.h("")));
		}
		data.position(0);

		int count = data.capacity();
		while (count > 0) {
			if ((char) data.charAt(count - 1) == '>') {
				break;
			} else if ((char) data.charAt(count - 1) != ' ' && (char) data.charAt(count - 1) != '\n'
				&& (char) data.charAt(count - 1) != '\r') {
				throw new PdfBadFileException(PdfMessages.getString(PdfExtGraphicState.decodeXorString("")));
			} else {
				count--;
			}
		}

		boolean exit = false;
		int charData, firstCharValue = 0;
		int secondCharValue = 0;
		ByteBuffer bout = ByteBuffer.allocate(data.capacity() / 2);

		charData = 0;
		while (true) {
			charData = data.get();
			// White space between digits is skipped.
			if (charData == '\n' || charData == '\r' || charData == '\t' || charData == ' '
				|| charData == '\f') {
				continue;
			}
			switch (charData) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
					firstCharValue = charData;
					do {
						secondCharValue = data.get();
					} while (!exit && (secondCharValue == '\n' || secondCharValue == '\r'
						|| secondCharValue == '\t' || secondCharValue == ' ' || secondCharValue == '\f'));

					switch (secondCharValue) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							byte b = (byte) (byte) (Character.digit((char) firstCharValue, 16) << 4);
							b = (byte) (b | (byte) Character.digit((char) secondCharValue, 16));
							bout.put(b);
							break;
						case '>':
							exit = true;
							break;
						default:
							throw new PdfBadFileException(PdfMessages.getString(LoggerFactory.h("")));
					}
					break;
				case '>':
					exit = true;
					break;
				default:
					throw new PdfBadFileException(PdfMessages.getString(PdfExtGraphicState.decodeXorString("")));
			}
			if (exit) {
				break;
			}
		}

		// An odd final digit is completed with '0'.
		if (secondCharValue == '>') {
			secondCharValue = '0';
			byte b = (byte) (byte) (Character.digit((char) firstCharValue, 16) << 4);
			b = (byte) (b | (byte) Character.digit((char) secondCharValue, 16));
			bout.put(b);
		}
		bout.flip();
		return bout;
	}

	/**
	 * Returns <code>ByteBuffer</code> of ascii hex encoded <code>String</code>
	 * input. Each <code>char</code> from the <code>String</code> is written
	 * as two bytes.
	 * @param data the <code>String</code> to be encoded.
	 * @return encoded <code>ByteBuffer</code>.
	 */
	public static ByteBuffer encode(String data) {
		if(data == null || data.equals(""))
			return null;
		ByteBuffer byteInput = ByteBuffer.allocate(2 * data.length());
		for (int index = 0; index < data.length();) {
			byteInput.putChar(data.charAt(index++));
		}
		return PdfAsciiHexFilter.encode(byteInput);
	}

}
