/*
 * Runs the non-image PDF filters over a stream's bytes and keeps its /Filter and /DecodeParms
 * entries in step. decompress reads the first filter, decodes with it, drops it with takeFirst and
 * loops, so the dictionary lists only the filters still to undo. encode works the other way:
 * addFilter puts a newly applied filter in front of the list, so the last one applied is the first
 * one decoded. Both helpers keep /DecodeParms aligned with /Filter index by index.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBadFileException;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfNumber;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfStream;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes and decodes the bytes of streams through the PDF filters. The filter codes are those of the renderer:
 * 1 Flate, 2 ASCII85, 3 LZW, 4 RunLength, 5 ASCIIHex.
 */
public final class PdfFilter {

	/**
	 * Keys of the stream dictionary that takeFirst and addFilter edit.
	 */
	static final PdfName FILTER = new PdfName("Filter");
	static final PdfName DECODE_PARMS = new PdfName("DecodeParms");

	private PdfFilter() {
	}

	/**
	 * Decodes the stream's bytes through the filters that its /Filter entry names, in order, and takes each filter
	 * that was applied off the /Filter and /DecodeParms entries. Decoding stops at the first image filter (DCT,
	 * CCITT, JBIG2, JPX), which the image decoders read.
	 */
	public static void decompress(PdfStream s) throws PdfException {
		while (true) {
			PdfObject f = s.getFilters();
			if (f instanceof PdfArray)
				f = ((PdfArray) f).getList().isEmpty() ? null : (PdfObject) ((PdfArray) f).getList().get(0);
			if (f == null) {
				// With no filter left, takeFirst still clears an empty /Filter array and any
				// /DecodeParms.
				takeFirst(s);
				return;
			}
			// A filter that is not a name gets the empty name and so stops decoding, as an image
			// filter would.
			String name = f instanceof PdfName ? ((PdfName) f).getString() : "";
			if (name.equals("FlateDecode") || name.equals("Fl")) {
				PdfFlateFilter.inflate(s, s.getDecodeParms());
			} else if (name.equals("LZWDecode") || name.equals("LZW")) {
				new PdfLZWDecoder(s).decompress();
			} else if (name.equals("ASCII85Decode") || name.equals("A85")) {
				s.setBuffer(PdfAscii85Filter.decode(s.getBuffer()));
			} else if (name.equals("ASCIIHexDecode") || name.equals("AHx")) {
				s.setBuffer(PdfAsciiHexFilter.decode(s.getBuffer()));
			} else if (name.equals("RunLengthDecode") || name.equals("RL")) {
				s.setBuffer(PdfRunLengthFilter.decode(s.getBuffer()));
			} else if (!name.equals("Crypt")) {
				// an image filter: the image decoders read the bytes as they are
				return;
			}
			// Crypt reaches this point with its bytes untouched and is removed like an applied
			// filter; each filter is removed before the next pass reads /Filter again.
			takeFirst(s);
		}
	}

	/**
	 * Takes the first filter off the stream's /Filter entry and its parameters off /DecodeParms.
	 */
	static void takeFirst(PdfStream s) {
		PdfDict dict = s.getDictionary();
		PdfObject f = dict.getValue(FILTER);
		PdfObject p = dict.getValue(DECODE_PARMS);
		// A single filter or a one-element array leaves nothing behind, so both entries are
		// removed.
		if (!(f instanceof PdfArray) || ((PdfArray) f).getList().size() <= 1) {
			dict.getMap().remove(FILTER);
			dict.getMap().remove(DECODE_PARMS);
			return;
		}
		// Works on copies of the lists and writes new entries, and a list left with one element is
		// stored as that element alone. /Filter [/A85 /Fl] with /DecodeParms [null <<...>>]
		// becomes /Filter /Fl with /DecodeParms <<...>>.
		List filters = new ArrayList(((PdfArray) f).getList());
		filters.remove(0);
		dict.getMap().put(FILTER, filters.size() == 1 ? (PdfObject) filters.get(0) : new PdfArray(filters));
		if (p instanceof PdfArray && !((PdfArray) p).getList().isEmpty()) {
			List parms = new ArrayList(((PdfArray) p).getList());
			parms.remove(0);
			dict.getMap().put(DECODE_PARMS, parms.size() == 1 ? (PdfObject) parms.get(0) : new PdfArray(parms));
		} else {
			// Parameters that are not a non-empty array are dropped together with the first
			// filter.
			dict.getMap().remove(DECODE_PARMS);
		}
	}

	/**
	 * Encodes a stream that is about to be written: with Flate at the level when compress is set and the stream has
	 * no filter yet, then with each filter whose code the list holds (PdfNumber codes). Returns the list.
	 */
	public static ArrayList encode(PdfStream s, ArrayList filterCodes, boolean compress, int level) throws PdfException {
		// Flate runs before the listed codes, so their output wraps the compressed bytes.
		if (compress && s.getFilters() == null)
			PdfFlateFilter.encode(s, level);
		if (filterCodes != null) {
			for (int i = 0; i < filterCodes.size(); i++) {
				// Every element must be a PdfNumber, and the codes run in list order.
				switch (((PdfNumber) filterCodes.get(i)).getInt()) {
					case 1:
						PdfFlateFilter.encode(s, level);
						break;
					case 2:
						PdfAscii85Filter.encode(s);
						break;
					case 3:
						s.setBuffer(PdfLZWFilter.encode(s.getBuffer()));
						// LZW encoding here only replaces the bytes, so its filter name is put in
						// front without parameters.
						addFilter(s, new PdfName("LZWDecode"), null);
						break;
					case 4:
						PdfRunLengthFilter.encode(s);
						break;
					case 5:
						PdfAsciiHexFilter.encode(s);
						break;
					default:
						// Any code other than 1 to 5 stops encoding with PdfBadFileException;
						// filters already applied stay on the stream.
						throw new PdfBadFileException("Unknown filter code " + filterCodes.get(i));
				}
			}
		}
		// The list that was passed in is returned, not a copy.
		return filterCodes;
	}

	/**
	 * Puts the filter in front of the stream's /Filter entry and its decode parameters (or null) in front of the
	 * /DecodeParms entry, as the filter that was applied last.
	 */
	static void addFilter(PdfStream s, PdfName filter, PdfObject parms) {
		PdfDict dict = s.getDictionary();
		PdfObject f = dict.getValue(FILTER);
		PdfObject p = dict.getValue(DECODE_PARMS);
		// With no filter yet, the new one is stored as a single name rather than an array.
		if (f == null) {
			dict.getMap().put(FILTER, filter);
			if (parms != null)
				dict.getMap().put(DECODE_PARMS, parms);
			return;
		}
		// The new filter goes before those already there, because it must be undone first.
		List filters = new ArrayList();
		filters.add(filter);
		if (f instanceof PdfArray)
			filters.addAll(((PdfArray) f).getList());
		else
			filters.add(f);
		dict.getMap().put(FILTER, new PdfArray(filters));
		// The parameter array is built only if some parameters exist, and PdfNull holds the place
		// of a filter without them. Adding LZWDecode with null parameters to /Filter /Fl with
		// /DecodeParms D gives /DecodeParms [null D].
		if (parms != null || p != null) {
			List parmList = new ArrayList();
			parmList.add(parms != null ? parms : new PdfNull());
			if (p instanceof PdfArray)
				parmList.addAll(((PdfArray) p).getList());
			else
				parmList.add(p != null ? p : new PdfNull());
			// Padding keeps one parameter entry per filter, for example when the old /DecodeParms
			// array was shorter than /Filter or was absent.
			while (parmList.size() < filters.size())
				parmList.add(new PdfNull());
			dict.getMap().put(DECODE_PARMS, new PdfArray(parmList));
		}
	}

	/**
	 * G and the three methods below return their argument unchanged.
	 */
	public static String G(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}

	public static String decodeText(String s) {
		return s;
	}

	public static String resolveCommand(String s) {
		return s;
	}
}
