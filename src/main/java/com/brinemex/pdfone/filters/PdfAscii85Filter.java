package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfByteOutputStream;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMessages;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfPageElement;
import com.brinemex.pdfone.PdfRenderingOptions;
import com.brinemex.pdfone.PdfStream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;

/**
 * Implemention of Ascii85Decode filter as per PDF Specification.
 */
public final class PdfAscii85Filter {
	private final static PdfName filterKey = new PdfName("");
	private final static PdfName filterName = new PdfName("");
	private static PdfAscii85Filter instance;

	/**
	 * Returns singleton instance of PdfAscii85Filter class.
	 */
	synchronized static PdfAscii85Filter getInstance() {
		if (instance == null) {
			instance = new PdfAscii85Filter();
		}
		return instance;
	}

	private PdfAscii85Filter() {
	}

	/**
	 * Returns ASCII85 encoded byte sequence of the input byte sequence.
	 * @param bb the input byte sequence.
	 * @return the encoded byte sequence.
	 * @see #decode(ByteBuffer)
	 */
	public static ByteBuffer encode(ByteBuffer bb) {
		if (bb == null)
			return null;
		
		int i;
		long ch = 0;
		int r = 0;
		byte[] chars = new byte[5];
		PdfByteOutputStream out = new PdfByteOutputStream();

		int l = bb.capacity();
		int k;

		for (k = 0; k < l; k++) {
			r = 0;
			ch = 0;
			ch += ((double)(bb.get(k) & 0xFF)) * Math.pow(256.0, 3.0);
			r++;

			if (k + 1 < l) {
				ch += (bb.get(++k) & 0xFF) * 256 * 256;
				r++;
			}

			if (k + 1 < l) {
				ch += (bb.get(++k) & 0xFF) * 256;
				r++;
			}

			if (k + 1 < l) {
				ch += (bb.get(++k) & 0xFF);
				r++;
			}
			
			if (ch == 0 && r == 4) {
				out.write('z');
			} else {
				for (i = 0; i < chars.length; i++) {
					chars[i] = '!';
				}

				if (r != 4) {
					for (i = 1; i <= 4 - r; i++) {
						ch /= 85;
					}
				}

				for (i = r; i >= 0; i--) {
					chars[i] = (byte)(chars[i] + (byte)(ch % 85));
					ch /= 85;
				}

				for (i = 0; i <= r; i++) {
					out.write(chars[i]);
				}
			}
		}

		// end-of-data marker "~>"
		out.write('~');
		out.write('>');

		return ((ByteBuffer) ByteBuffer.wrap(out.getBuffer()).limit(out.size())).slice();
	}

	/**
	 * Adds /ASCII85Decode to the stream's /Filter. Creates the /Filter if it
	 * doesn't exist. Encodes stream's buffer.
	 * @param s the stream to be filtered.
	 * @throws PdfException if the contents in stream's dictionary are corrupted.
	 * @see PdfAsciiHexFilter#encode(PdfStream)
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
			throw new PdfBadFileException(PdfMessages.getString(PdfRenderingOptions.decodeString("")));
		}
	}
	
	/**
	 * Returns <code>ByteBuffer</code> of ascii85 encoded <code>String</code>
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
		return PdfAscii85Filter.encode(byteInput);
	}
/**
	 * Returns PDF Ascii85 decoded ByteBuffer.
	 * @param bb ByteBuffer to be decoded.
	 * @return PDF Ascii85 decoded ByteBuffer.
	 * @throws PdfBadFileException in case the Ascii85 data is corrupted.
	 */
	public static ByteBuffer decode(ByteBuffer bb) throws PdfBadFileException {
		int rightAnglePos = 0;

		if (bb == null)
			return null;
		CharBuffer data = CharBuffer.allocate(bb.capacity());
		try {
			for (int index = 0; index < (int) bb.capacity(); index++) {
				char c = (char) (bb.get(index) & 0xFF);
				data.put(c);
			}
		} catch (Exception e) {
			throw new PdfBadFileException(PdfMessages.getString(PdfPageElement.decode("")));
		}
		data.position(0);

		rightAnglePos = data.capacity();
		// Finding '>' char and ignoring trailing
		// characters.
		while (rightAnglePos > 2) {
			if ((char) data.charAt(rightAnglePos - 1) == '>' || (char) data.charAt(rightAnglePos - 2) == '~') {
				break;
			} else {
				rightAnglePos--;
			}
		}
		if ((char) data.charAt(rightAnglePos - 1) != '>' && (char) data.charAt(rightAnglePos - 2) != '~')
			throw new PdfBadFileException(PdfMessages.getString(PdfRenderingOptions.decodeString("")));

		// Data ends before the "~>" marker.
		rightAnglePos -= 2;
		long tuple = 0;
		byte[] decodedTuple = new byte[4];
		int character, count = 0;
		long[] b = new long[5];
		b[0] = (long) Math.pow(85.0, 4.0);
		b[1] = (long) Math.pow(85.0, 3.0);
		b[2] = (long) Math.pow(85.0, 2.0);
		b[3] = 85;
		b[4] = 1;

		PdfByteOutputStream output = new PdfByteOutputStream();
		
		int index = 0;
		while (index < rightAnglePos) {
			switch (character = data.get()) {
				case '\r': 
				case '\n': 
				case '\t': 
				case '\f': 
				case ' ':
					break;
				case 'z':
					if (count != 0) {
						throw new PdfBadFileException(PdfMessages.getString(PdfPageElement.decode("")));
					} else {
						for (int i = 0; i < decodedTuple.length; i++) {
							output.write(0);
						}
					}
					break;
				default:
					if (character < '!' || character > 'u') {
						throw new PdfBadFileException(
							PdfMessages.getString(PdfRenderingOptions.decodeString("")));
					}
					tuple = tuple + ((long)(byte)(character - '!')) * b[count++];

					if (count == 5) {
						decodeTuple(tuple, decodedTuple);
						for (int i = 0; i < decodedTuple.length; i++) {
							output.write(decodedTuple[i]);
						}
						count = 0;
						tuple = 0;
					}
					break;
			}
			index++;
		}
        if (count == 1) {
			throw new PdfBadFileException(PdfMessages.getString(PdfPageElement.decode("")));
		} else if (count > 1) {
			decodeTuple(tuple, decodedTuple);

			// Round up the last output byte if any dropped byte is non-zero.
			for (int i = count - 1; i <= 3; i++) {
				if (decodedTuple[i] != 0) {
					decodedTuple[count - 2]++;
					break;
				}
			}
			for (int i = 0; i < count - 1; i++) {
				output.write(decodedTuple[i]);
			}
		}
		return ((ByteBuffer) ByteBuffer.wrap(output.getBuffer()).limit(output.size())).slice();
	}

	private static void decodeTuple(long tuple, byte[] decodedTuple) {
		// Clearing the tuple with zeros.
		// To cipher the tuple into 256 base form.
		for (int i = decodedTuple.length - 1; i >= 0; i--) {
			decodedTuple[i] = (byte) 0;
		}
		for (int i = decodedTuple.length - 1; tuple != 0; i--) {
			decodedTuple[i] = (byte) (decodedTuple[i] + (byte) (tuple % 256));
			tuple /= 256;
		}
	}
}
