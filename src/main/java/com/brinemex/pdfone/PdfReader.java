/*
 * Loads a whole PDF or FDF file into a byte array and parses everything from there. The header
 * check, the search for the last startxref and the walk back through the cross-reference sections
 * fill a map from object number to entry and build one merged trailer. After that, objects are
 * parsed only when readObject asks for them. Each request looks up its entry and goes either to a
 * byte offset or into a decoded object stream, and the result passes through finish, which
 * decrypts it and converts text strings. readXrefSections has to run before readTrailerDict, and
 * the encryption has to be set before encrypted objects are read, because kept objects are never
 * decrypted again. When offsets are wrong, a scan for "n g obj" lines takes their place, and the
 * inner Lexer does all token-level parsing.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a PDF (or FDF) file: its header, cross-reference sections (tables and streams, with the earlier sections of
 * incremental updates), trailer and the objects, which it parses from the bytes of the file when they are asked for.
 * The strings and streams of an encrypted file are decrypted as they are read, once the encryption is set.
 */
public class PdfReader {

	/**
	 * Keys and type values looked up in trailer, cross-reference stream, object stream and stream
	 * dictionaries.
	 */
	private static final PdfName ROOT = new PdfName("Root");
	private static final PdfName INFO = new PdfName("Info");
	private static final PdfName SIZE = new PdfName("Size");
	private static final PdfName PREV = new PdfName("Prev");
	private static final PdfName XREF_STM = new PdfName("XRefStm");
	private static final PdfName TYPE = new PdfName("Type");
	private static final PdfName LENGTH = new PdfName("Length");
	private static final PdfName ENCRYPT = new PdfName("Encrypt");
	private static final PdfName ID = new PdfName("ID");
	private static final PdfName W = new PdfName("W");
	private static final PdfName INDEX = new PdfName("Index");
	private static final PdfName FIRST = new PdfName("First");
	private static final PdfName VERSION = new PdfName("Version");
	private static final PdfName XREF = new PdfName("XRef");
	private static final PdfName METADATA = new PdfName("Metadata");

	/** The bytes of the file. */
	private byte[] data;

	/** The version that the header names. */
	private String headerVersion = "1.4";

	/** The cross-reference entries by object number: {type (0 free, 1 in use, 2 compressed), offset or object stream
	 * number, generation or index in the object stream}. The newest section's entry of a number is kept. */
	private HashMap xref = new HashMap();

	/** Entries found by looking for "n g obj" in the bytes, when an offset of the cross-reference is wrong. */
	private HashMap scanned;

	/** The objects read, by object number. */
	private HashMap objectCache = new HashMap();

	/** The object streams read, by object number. */
	private HashMap objectStreams = new HashMap();

	/** The numbers of the objects being loaded, to stop a reference loop. */
	private HashSet loading = new HashSet();

	/** The trailer: the newest section's, completed by the entries of the earlier sections. */
	private PdfDict trailerDict;

	/** Object number of the /Encrypt dictionary, whose strings are not encrypted. */
	private int encryptObjNumber = -1;

	/** The file read, null when the reader reads a stream or bytes. */
	File eodString;

	/**
	 * Cleared by setOutputStream, just as setOutFilePath clears outputStream, so the setters leave
	 * at most one of the two set.
	 */
	private String outFilePath;

	private OutputStream outputStream;

	/** The trailer's /Root entry; the document replaces it by the catalog dictionary. */
	PdfObject catalogObject;

	/**
	 * Built at the end of readXrefSections and indexed by object number: the byte offset of each
	 * in-use object, and 0 for free, missing and compressed ones.
	 */
	XrefTable xrefTable;

	/** The trailer's /Info entry. */
	PdfObject trailer;

	/** The trailer's /Encrypt entry; the document replaces it by the dictionary. */
	PdfObject encryptRef;

	/** The encryption that the strings and streams are decrypted with, set once a password is verified. */
	PdfEncryption encryption;

	/** The first string of the trailer's /ID: the document ID that the keys of an encrypted file are made with. */
	String userPassword;

	/** The first string of the trailer's /ID, which a saved copy keeps. */
	String originalFileId;

	/** True when the file has a cross-reference stream. */
	boolean hasCompressedXref;

	/** True while the document reads the file's structure; objects read meanwhile are not kept. */
	boolean readingStructure;

	/** The reference being resolved: asked for again while it is read, it is a loop. */
	PdfObject resolveGuard;

	PdfPasswordHandler onPasswordHandler;

	/**
	 * Readers are made only by the static factories, which supply the bytes; the parsing steps are
	 * called afterwards.
	 */
	private PdfReader(byte[] data) {
		this.data = data;
	}

	public static PdfReader fileReader(String fileName) throws IOException, PdfException {
		return fileReader(new File(fileName));
	}

	/**
	 * The stream is closed after it is read, and the file is kept so that getInputFileName and
	 * getInputFilepath can report it.
	 */
	public static PdfReader fileReader(File file) throws IOException, PdfException {
		PdfReader reader = new PdfReader(readAll(new FileInputStream(file), true));
		reader.eodString = file;
		return reader;
	}

	/**
	 * Returns a reader of the bytes that the stream gives to its end. The stream is not closed.
	 */
	public static PdfReader fileStreamReader(InputStream in) throws IOException, PdfException {
		return new PdfReader(readAll(in, false));
	}

	/**
	 * The array is kept as given, not copied, so the caller's later writes to it are seen by the
	 * reader.
	 */
	public static PdfReader memoryReader(byte[] bytes) throws IOException, PdfException {
		return new PdfReader(bytes);
	}

	/**
	 * Returns a reader of an FDF file, whose objects are found by their "n g obj" lines.
	 */
	public static PdfReader fileReaderFDF(File file) throws IOException, PdfException {
		PdfReader reader = fileReader(file);
		// Either header is accepted within the first 1024 bytes; any bytes before it are allowed.
		if (reader.indexOf("%FDF-", 0, Math.min(1024, reader.data.length)) < 0
				&& reader.indexOf("%PDF-", 0, Math.min(1024, reader.data.length)) < 0)
			throw new PdfBadFileException("Not an FDF file: " + file);
		// The scan replaces the cross-reference entirely, so an FDF file needs no startxref. The
		// scan also sets trailerDict from the last "trailer" in the file.
		reader.xref = reader.scan();
		return reader;
	}

	/**
	 * Copies in 64 KiB chunks until read gives no more bytes. The finally block closes the stream
	 * even when reading fails, but only when close is set, which leaves the caller's stream open
	 * for fileStreamReader.
	 */
	private static byte[] readAll(InputStream in, boolean close) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			if (close)
				in.close();
		}
	}

	/**
	 * Checks the "%PDF-" header within the first 1024 bytes and takes the version it names.
	 */
	void readHeader() throws PdfException {
		// Only the first 1024 bytes are searched, so a header preceded by a little junk is still
		// found.
		int p = indexOf("%PDF-", 0, Math.min(1024, data.length));
		if (p < 0)
			throw new PdfBadFileException("Not a PDF file: it has no %PDF- header");
		// Takes the run of digits and dots after "%PDF-". For "%PDF-1.7\n" the run ends at the
		// newline and gives "1.7"; when there are no digits, the default "1.4" stays.
		int end = p + 5;
		while (end < data.length && (Character.isDigit((char) data[end]) || data[end] == '.'))
			end++;
		if (end > p + 5)
			headerVersion = latin1(p + 5, end);
	}

	/**
	 * Returns the offset that the last "startxref" of the file gives.
	 */
	long findStartXref() throws PdfException {
		// The last 4096 bytes are searched first because startxref sits near the end of the file;
		// only when it is not found there is the whole file searched.
		int p = lastIndexOf("startxref", Math.max(0, data.length - 4096), data.length);
		if (p < 0)
			p = lastIndexOf("startxref", 0, data.length);
		if (p < 0)
			throw new PdfBadFileException("The file has no startxref");
		// Reading starts 9 bytes after the match, the length of "startxref", so the next object
		// read is the offset.
		Lexer lx = new Lexer(data, p + 9, data.length);
		PdfObject o = lx.readObject();
		if (!(o instanceof PdfNumber))
			throw new PdfBadFileException("The file has no startxref offset");
		return ((PdfNumber) o).getLong();
	}

	/**
	 * Reads the cross-reference section at the offset and the earlier sections that its trailer names (/Prev, and
	 * /XRefStm of a hybrid file). When the sections cannot be read, the objects are found by their "n g obj" lines.
	 */
	void readXrefSections(long offset) throws IOException, PdfException {
		// Holds the offsets already read. A /Prev chain that comes back to an earlier offset makes
		// add return false and ends the loop, instead of looping forever.
		HashSet seen = new HashSet();
		try {
			while (offset >= 0 && seen.add(Long.valueOf(offset))) {
				Lexer lx = new Lexer(data, (int) offset, data.length);
				lx.skipWhitespace();
				PdfDict section;
				// Sections are read newest first, and entries are stored only where a number has
				// none yet, so a newer section's entry always wins.
				if (lx.startsWith("xref")) {
					section = readXrefTable(lx.pos);
					PdfObject stm = section.getValue(XREF_STM);
					// In a hybrid file the /XRefStm stream is read after the table's own entries,
					// so the table wins where both name a number, and both win over older
					// sections.
					if (stm instanceof PdfNumber)
						readXrefStream(((PdfNumber) stm).getLong());
				} else {
					section = readXrefStream(offset);
				}
				// Merging the newest trailer first means its keys win, and older trailers only
				// fill in keys it lacks.
				addToTrailer(section);
				PdfObject prev = section.getValue(PREV);
				// A missing or non-numeric /Prev gives -1, which ends the loop.
				offset = prev instanceof PdfNumber ? ((PdfNumber) prev).getLong() : -1;
			}
		} catch (PdfException e) {
			// a section that cannot be read ends the sections; what was read is kept
		} catch (RuntimeException e) {
			// offsets outside the file, numbers cut off: as above
		}
		// The scan runs when there are no entries or no trailer. When entries exist, its results
		// are dropped, and it runs only for the side effect of setting trailerDict.
		if (xref.isEmpty() || trailerDict == null) {
			HashMap found = scan();
			if (xref.isEmpty())
				xref = found;
		}
		if (trailerDict == null)
			throw new PdfBadFileException("The file has no trailer");
		// The table size is the highest object number plus one: keys {0, 5} give 6 slots, and
		// numbers with no entry stay at offset 0.
		int size = 0;
		for (Iterator it = xref.keySet().iterator(); it.hasNext();)
			size = Math.max(size, ((Integer) it.next()).intValue() + 1);
		long[] offsets = new long[size];
		for (Iterator it = xref.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			long[] entry = (long[]) e.getValue();
			// Only in-use entries (type 1) carry a byte offset; for type 2 the second field is a
			// stream number, so those slots get 0.
			offsets[((Integer) e.getKey()).intValue()] = entry[0] == 1 ? entry[1] : 0;
		}
		xrefTable = new XrefTable(offsets);
	}

	/**
	 * Reads a cross-reference table that starts with "xref" at the position, and the trailer after it.
	 */
	private PdfDict readXrefTable(int pos) throws PdfException {
		// Subsections are read in pairs "first count", followed by count lines of three numbers.
		// The third number is stored first, as the type, giving {type, offset, generation}.
		PdfByteReader br = new PdfByteReader(Arrays.copyOfRange(data, pos, data.length));
		// the first call skips the "xref" line
		long[] numbers = br.getNextNumbers();
		// The loop ends when a line does not give exactly two numbers, as at the "trailer"
		// keyword.
		while (numbers.length == 2) {
			for (long i = 0; i < numbers[1]; i++) {
				long[] entry = br.getNextNumbers();
				if (entry.length != 3)
					throw new PdfBadFileException("Bad cross-reference entry at " + pos);
				// The number is the subsection's first number plus the line index: the subsection
				// "10 2" fills 10 and 11.
				Integer key = Integer.valueOf((int) (numbers[0] + i));
				if (!xref.containsKey(key))
					xref.put(key, new long[] { entry[2], entry[0], entry[1] });
			}
			numbers = br.getNextNumbers();
		}
		br.close();
		// The first "trailer" after the table is taken, searching from the table's start.
		int t = indexOf("trailer", pos, data.length);
		if (t < 0)
			throw new PdfBadFileException("No trailer after the cross-reference table at " + pos);
		PdfObject dict = new Lexer(data, t + 7, data.length).readObject();
		if (!(dict instanceof PdfDict))
			throw new PdfBadFileException("Bad trailer at " + t);
		return (PdfDict) dict;
	}

	/**
	 * Reads the cross-reference stream at the offset and returns its dictionary.
	 */
	private PdfDict readXrefStream(long offset) throws IOException, PdfException {
		// With -1 as the number, the object number is not checked and there is no scan fallback,
		// so anything other than "n g obj" at the offset throws.
		PdfObject obj = parseIndirectObject(offset, -1);
		if (!(obj instanceof PdfStream))
			throw new PdfBadFileException("No cross-reference at " + offset);
		PdfStream s = (PdfStream) obj;
		XRefStream stream = new XRefStream(s.streamDict, s.streamBuffer);
		PdfFilter.decompress(stream);
		PdfDict dict = stream.streamDict;
		int[] w = toInts(dict.getValue(W));
		// Without /Index, the stream covers objects 0 to /Size - 1, the same as [0 Size].
		int[] index = dict.getValue(INDEX) != null ? toInts(dict.getValue(INDEX))
				: new int[] { 0, toInts(dict.getValue(SIZE))[0] };
		if (w.length < 3)
			throw new PdfBadFileException("Bad /W in the cross-reference stream at " + offset);
		ByteBuffer buffer = stream.streamBuffer;
		// The row fields are read from the start of the decoded data, one row per object.
		buffer.position(0);
		for (int k = 0; k + 1 < index.length; k += 2) {
			// A row takes w[0]+w[1]+w[2] bytes, 5 for /W [1 3 1]; a short tail that cannot hold a
			// whole row ends the subsection instead of reading past the buffer.
			for (int i = 0; i < index[k + 1] && buffer.remaining() >= w[0] + w[1] + w[2]; i++) {
				// A zero-width type field means every row is type 1 (in use).
				int type = w[0] == 0 ? 1 : XRefStream.readField(w[0], buffer);
				// Masked to 32 unsigned bits, so an int whose top bit is set still gives an offset
				// up to 4294967295 instead of a negative one.
				long field2 = XRefStream.readField(w[1], buffer) & 0xFFFFFFFFL;
				int field3 = XRefStream.readField(w[2], buffer);
				Integer key = Integer.valueOf(index[k] + i);
				if (!xref.containsKey(key))
					xref.put(key, new long[] { type, field2, field3 });
			}
		}
		// Set when any stream section is read, including the /XRefStm of a hybrid file.
		hasCompressedXref = true;
		return dict;
	}

	/**
	 * A single number becomes a one-element array, so /Size and /First are read with the same code
	 * as /W and /Index.
	 */
	private static int[] toInts(PdfObject o) throws PdfException {
		if (o instanceof PdfNumber)
			return new int[] { ((PdfNumber) o).getInt() };
		if (!(o instanceof PdfArray))
			throw new PdfBadFileException("A number or an array of numbers is wanted");
		List list = ((PdfArray) o).getList();
		int[] ints = new int[list.size()];
		for (int i = 0; i < ints.length; i++) {
			if (!(list.get(i) instanceof PdfNumber))
				throw new PdfBadFileException("An array of numbers is wanted");
			ints[i] = ((PdfNumber) list.get(i)).getInt();
		}
		return ints;
	}

	/**
	 * Adds the entries of an earlier trailer that the newer ones lack.
	 */
	private void addToTrailer(PdfDict section) {
		if (trailerDict == null) {
			// The newest trailer is copied into a new map, so merging older entries into it never
			// changes the section's own dictionary.
			trailerDict = new PdfDict(new HashMap(section.getMap()));
			return;
		}
		for (Iterator it = section.getMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (!trailerDict.getMap().containsKey(e.getKey()))
				trailerDict.getMap().put(e.getKey(), e.getValue());
		}
	}

	/**
	 * Takes the catalog, info, encryption and ID entries of the trailer.
	 */
	void readTrailerDict() throws IOException, PdfException {
		if (trailerDict == null)
			throw new PdfBadFileException("The file has no trailer");
		catalogObject = trailerDict.getValue(ROOT);
		trailer = trailerDict.getValue(INFO);
		encryptRef = trailerDict.getValue(ENCRYPT);
		// Remembered so that loadObject does not decrypt the /Encrypt dictionary, whose strings
		// hold the encryption's own parameters.
		if (encryptRef instanceof PdfIndirectReference)
			encryptObjNumber = refNumber(encryptRef);
		// /ID may be given as a reference, so it is resolved first; any other form leaves both ID
		// fields unset.
		PdfObject id = resolve(trailerDict.getValue(ID));
		if (id instanceof PdfArray && !((PdfArray) id).getList().isEmpty()
				&& ((PdfArray) id).getList().get(0) instanceof PdfString) {
			originalFileId = ((PdfString) ((PdfArray) id).getList().get(0)).getString();
			userPassword = originalFileId;
		}
	}

	/**
	 * Returns the version of the file: the header's, or the catalog's /Version where that is later.
	 */
	String readPDFVersion() throws IOException, PdfException {
		String version = headerVersion;
		PdfObject catalog = resolve(catalogObject);
		if (catalog instanceof PdfDict) {
			PdfObject v = resolve(((PdfDict) catalog).getValue(VERSION));
			// The versions are compared as strings, so header "1.4" with catalog /1.7 gives "1.7",
			// and a catalog version earlier than the header's is ignored.
			if (v instanceof PdfName && ((PdfName) v).getString().compareTo(version) > 0)
				version = ((PdfName) v).getString();
		}
		return version;
	}

	/**
	 * Returns the object that a reference stands for (following a chain of references), or the object itself.
	 */
	public synchronized PdfObject resolve(PdfObject obj) throws IOException, PdfException {
		PdfObject first = obj;
		// Follows a chain of references until an object that is not a reference, such as 5 0 R
		// naming an object whose value is 6 0 R. The chain is stopped when it returns to the first
		// reference, runs past 100 hops, or reaches the reference that an outer call is already
		// resolving.
		for (int hops = 0; obj instanceof PdfIndirectReference; hops++) {
			if ((hops > 0 && obj.equals(first)) || hops > 100 || obj.equals(resolveGuard))
				throw new PdfBadFileException("Reference loop at object " + refNumber(obj));
			// resolve re-enters itself while an object is read, for example for a stream's
			// /Length. The outer guard is saved and restored in finally, so nesting ends with the
			// guard as it was, even on failure.
			PdfObject guard = resolveGuard;
			resolveGuard = obj;
			try {
				obj = readObject(refNumber(obj));
			} finally {
				resolveGuard = guard;
			}
		}
		return obj;
	}

	public PdfObject resolveObject(PdfObject obj) throws IOException, PdfException {
		return resolve(obj);
	}

	/**
	 * The number of the object in this file that a reference names: the number it was read with, where the document
	 * has renumbered it for writing.
	 */
	private static int refNumber(PdfObject ref) {
		// The number the reference was read with is used when it is set; a reference parsed by the
		// Lexer always has it set.
		return ref.originalObjNo != 0 ? ref.originalObjNo : ref.objNumber;
	}

	/**
	 * Returns the object with the number, read once and then kept.
	 */
	synchronized PdfObject readObject(int objNo) throws IOException, PdfException {
		Integer key = Integer.valueOf(objNo);
		PdfObject obj = (PdfObject) objectCache.get(key);
		if (obj == null) {
			obj = loadObject(objNo);
			// Objects read while the structure is read are not kept, so a later request parses
			// them again, and they are decrypted then if the encryption has since been set.
			if (!readingStructure)
				objectCache.put(key, obj);
		}
		return obj;
	}

	/**
	 * Reads the object with the number from the file, a new copy each time; null (the PDF object) when the file has
	 * no such object.
	 */
	synchronized PdfObject loadObject(int objNo) throws IOException, PdfException {
		Integer key = Integer.valueOf(objNo);
		// Catches a read that needs itself to finish, such as a stream whose /Length refers back
		// to it. The number is removed in finally, so a failed read does not block later ones.
		if (!loading.add(key))
			throw new PdfBadFileException("Object " + objNo + " refers to itself");
		try {
			long[] entry = (long[]) xref.get(key);
			PdfObject obj;
			int gen = 0;
			// A number with no entry or a free entry gives a new PDF null, not a Java null, so
			// callers can test the result's type.
			if (entry == null || entry[0] == 0) {
				obj = new PdfNull();
			} else if (entry[0] == 2) {
				// For type 2 the entry holds the object stream's number. The object is not
				// decrypted, because the object stream itself was decrypted when it was loaded,
				// and its generation is 0.
				byte[] bytes = objectStream((int) entry[1]).getObjectBytes(objNo);
				obj = finish(new Lexer(bytes, 0, bytes.length).readObject(), objNo, 0, false);
			} else {
				gen = (int) entry[2];
				obj = parseIndirectObject(entry[1], objNo);
				// The generation from the entry is part of the decryption key, so it has to be
				// that of the object actually read.
				obj = finish(obj, objNo, gen, encryption != null && objNo != encryptObjNumber);
			}
			if (!(obj instanceof PdfIndirectReference)) {
				obj.objNumber = objNo;
				obj.genNumber = gen;
			}
			// The number read with is stamped on the object, so a copy that the document renumbers
			// can still be found again in this file through refNumber.
			obj.originalObjNo = objNo;
			return obj;
		} finally {
			loading.remove(key);
		}
	}

	/**
	 * Returns the object stream with the number, decoded.
	 */
	private ObjectStream objectStream(int objNo) throws IOException, PdfException {
		Integer key = Integer.valueOf(objNo);
		ObjectStream os = (ObjectStream) objectStreams.get(key);
		if (os == null) {
			// loadObject is called rather than readObject, so the stream object is not put in
			// objectCache, only the decoded ObjectStream built from it.
			PdfObject obj = loadObject(objNo);
			if (!(obj instanceof PdfStream))
				throw new PdfBadFileException("Object " + objNo + " is not an object stream");
			PdfStream s = (PdfStream) obj;
			PdfFilter.decompress(s);
			// /First, which may be a reference, gives where the objects' bytes start in the
			// decoded data, after the pairs of numbers and offsets.
			os = new ObjectStream(s, toInts(resolve(s.streamDict.getValue(FIRST)))[0]);
			if (!readingStructure)
				objectStreams.put(key, os);
		}
		return os;
	}

	/**
	 * Parses "n g obj" and the object after it at the offset (with its stream, if any). When the object there is not
	 * the one wanted, it is looked for by its "n g obj" line.
	 */
	private PdfObject parseIndirectObject(long offset, int objNo) throws IOException, PdfException {
		// An offset past the end is clamped, so the tokens come back empty and the mismatch
		// fallback below runs instead of failing on an index.
		Lexer lx = new Lexer(data, (int) Math.min(offset, data.length), data.length);
		String num = lx.token(), gen = lx.token(), obj = lx.token();
		// The third token must be "obj", and the first must equal the wanted number; the
		// generation is not checked.
		if (!obj.equals("obj") || (objNo >= 0 && !num.equals(Integer.toString(objNo)))) {
			if (objNo < 0)
				throw new PdfBadFileException("No object at offset " + offset);
			// The scan is built only once, the first time an offset is found wrong, and then
			// reused.
			if (scanned == null)
				scanned = scan();
			long[] entry = (long[]) scanned.get(Integer.valueOf(objNo));
			// When the scan gives the same offset that failed, the reader throws instead of
			// recursing on it forever.
			if (entry == null || entry[1] == offset)
				throw new PdfBadFileException("Object " + objNo + " is not at offset " + offset);
			return parseIndirectObject(entry[1], objNo);
		}
		PdfObject o = lx.readObject();
		if (o instanceof PdfDict) {
			lx.skipWhitespace();
			// Only a dictionary can be followed by stream data; pos + 6 is just after the "stream"
			// keyword.
			if (lx.startsWith("stream"))
				o = readStream((PdfDict) o, lx.pos + 6);
		}
		return o;
	}

	/**
	 * Reads the bytes of a stream that start after the "stream" keyword at the position: /Length bytes, or up to
	 * "endstream" when /Length does not end there.
	 */
	private PdfStream readStream(PdfDict dict, int pos) throws IOException, PdfException {
		// Skips the end-of-line after "stream": CR LF, a lone LF, or a lone CR.
		if (pos < data.length && data[pos] == '\r')
			pos++;
		if (pos < data.length && data[pos] == '\n')
			pos++;
		int length = -1;
		try {
			// /Length may be a reference, which is resolved through readObject while this object
			// is still being read.
			PdfObject len = resolve(dict.getValue(LENGTH));
			if (len instanceof PdfNumber)
				length = ((PdfNumber) len).getInt();
		} catch (PdfException e) {
			// a /Length that cannot be read is found by "endstream"
		}
		int end = pos + length;
		// /Length is trusted only when "endstream" follows it after white space. Otherwise the
		// data runs to the first "endstream", less one end-of-line. With /Length 50 and the data
		// followed by "\r\nendstream" at pos + 102, the end is first pos + 102 and then pos + 100
		// once the LF and CR are dropped.
		if (length < 0 || length > data.length - pos || !new Lexer(data, end, data.length).skipWhitespace().startsWith("endstream")) {
			end = indexOf("endstream", pos, data.length);
			if (end < 0)
				throw new PdfBadFileException("A stream at " + pos + " has no endstream");
			if (end > pos && data[end - 1] == '\n')
				end--;
			if (end > pos && data[end - 1] == '\r')
				end--;
		}
		return new PdfStream(dict, ByteBuffer.wrap(Arrays.copyOfRange(data, pos, end)));
	}

	/**
	 * Decrypts the strings and streams of an object read from the file when decrypt is set, and makes the strings
	 * that start with the byte order mark FE FF text strings. Returns the object or its replacement.
	 */
	private PdfObject finish(PdfObject obj, int objNo, int gen, boolean decrypt) throws PdfException {
		// Walks arrays, dictionary values and stream dictionaries in place (list.set, setValue),
		// using the number and generation of the enclosing indirect object for every string it
		// holds.
		if (obj instanceof PdfString) {
			PdfString s = (PdfString) obj;
			if (decrypt)
				s.value = PdfString.fromBytes(encryption.decrypt(PdfString.toBytes(s.value), objNo, gen));
			// Bytes after the FE FF mark are paired big-endian into chars, and an odd last byte is
			// dropped. FE FF 00 41 gives "A".
			if (s.value.length() >= 2 && s.value.charAt(0) == 0xFE && s.value.charAt(1) == 0xFF) {
				StringBuffer text = new StringBuffer();
				for (int i = 2; i + 1 < s.value.length(); i += 2)
					text.append((char) (s.value.charAt(i) << 8 | s.value.charAt(i + 1)));
				return new PdfTextString(text.toString(), true);
			}
		} else if (obj instanceof PdfArray) {
			List list = ((PdfArray) obj).getList();
			for (int i = 0; i < list.size(); i++)
				list.set(i, finish((PdfObject) list.get(i), objNo, gen, decrypt));
		} else if (obj instanceof PdfDict) {
			for (Iterator it = ((PdfDict) obj).getMap().entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				e.setValue(finish((PdfObject) e.getValue(), objNo, gen, decrypt));
			}
		} else if (obj instanceof PdfStream) {
			PdfStream s = (PdfStream) obj;
			finish(s.streamDict, objNo, gen, decrypt);
			PdfObject type = s.streamDict.getValue(TYPE);
			// The stream dictionary is handled first, so its /Type has already been converted. The
			// data of cross-reference streams is never decrypted, and /Metadata streams are
			// decrypted only when encryptMetadata is set.
			if (decrypt && !XREF.equals(type) && (encryption.encryptMetadata || !METADATA.equals(type)))
				s.streamBuffer = ByteBuffer.wrap(encryption.decrypt(s.getBytes(), objNo, gen));
		}
		return obj;
	}

	/**
	 * Finds the objects of the file by their "n g obj" lines (a later one of a number replaces an earlier one) and
	 * the last trailer, for a file whose cross-reference cannot be read or that has none (FDF).
	 */
	private HashMap scan() {
		HashMap found = new HashMap();
		// Each "obj" must be followed by white space, a delimiter or the end of the data, so
		// "object" is skipped.
		for (int p = indexOf("obj", 0, data.length); p >= 0; p = indexOf("obj", p + 3, data.length)) {
			if (p + 3 < data.length && !Lexer.isWhite(data[p + 3]) && !Lexer.isDelimiter(data[p + 3]))
				continue;
			int q = p;
			int genEnd = q;
			// Walks backwards over white space, the generation digits, white space and the number
			// digits. For "\n12 0 obj" this gives number 12, generation 0 and the offset of the
			// "1".
			while (q > 0 && Lexer.isWhite(data[q - 1]))
				q--;
			genEnd = q;
			while (q > 0 && Character.isDigit((char) data[q - 1]))
				q--;
			int genStart = q;
			while (q > 0 && Lexer.isWhite(data[q - 1]))
				q--;
			int numEnd = q;
			while (q > 0 && Character.isDigit((char) data[q - 1]))
				q--;
			// Both digit runs and the white space between them are required, and the number must
			// start the data or follow white space. "endobj" fails because 'd' ends the walk with
			// no generation digits.
			if (genStart == genEnd || q == numEnd || numEnd == genStart || (q > 0 && !Lexer.isWhite(data[q - 1])))
				continue;
			try {
				// put lets a later definition of a number replace an earlier one, as an
				// incremental update does. A digit run too long for an int throws, and the match
				// is skipped.
				found.put(Integer.valueOf(latin1(q, numEnd)),
						new long[] { 1, q, Integer.parseInt(latin1(genStart, genEnd)) });
			} catch (NumberFormatException e) {
				// not an object number
			}
		}
		if (trailerDict == null) {
			// The last "trailer" in the file is taken; it is looked for only when the sections
			// gave none.
			int t = lastIndexOf("trailer", 0, data.length);
			try {
				PdfObject dict = t < 0 ? null : new Lexer(data, t + 7, data.length).readObject();
				if (dict instanceof PdfDict)
					trailerDict = (PdfDict) dict;
			} catch (PdfException e) {
				// no trailer
			}
		}
		return found;
	}

	/**
	 * Returns the object with the number, of an FDF file.
	 */
	public PdfObject dereferObjectFDF(int objNo) throws IOException, PdfException {
		return readObject(objNo);
	}

	/**
	 * Returns the dictionary of the last trailer after the position, of an FDF file.
	 */
	public PdfDict parseTrailerFdf(long pos) throws IOException, PdfException {
		// The last "trailer" at or after the position is taken.
		int t = lastIndexOf("trailer", (int) pos, data.length);
		PdfObject dict = t < 0 ? null : new Lexer(data, t + 7, data.length).readObject();
		if (!(dict instanceof PdfDict))
			throw new PdfBadFileException("The FDF file has no trailer");
		return (PdfDict) dict;
	}

	public String getInputFileName() {
		return eodString == null ? null : eodString.getName();
	}

	public String getInputFilepath() {
		return eodString == null ? null : eodString.getAbsolutePath();
	}

	public String getOutFilePath() {
		return outFilePath;
	}

	/**
	 * Sets the file that the document read is saved to.
	 */
	public void setOutFilePath(String path) {
		outFilePath = path;
		outputStream = null;
	}

	public void setOutFile(File file) {
		setOutFilePath(file.getPath());
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	/**
	 * Sets the stream that the document read is saved to.
	 */
	public void setOutputStream(OutputStream out) {
		outputStream = out;
		outFilePath = null;
	}

	/**
	 * Lets go of the bytes and objects read.
	 */
	public synchronized void dispose() {
		// Replacing the array with an empty one makes later searches find nothing and later reads
		// of numbers return PDF nulls, instead of reading the released bytes. The trailer and the
		// fields taken from it are kept.
		data = new byte[0];
		objectCache.clear();
		objectStreams.clear();
		xref.clear();
		scanned = null;
	}

	/**
	 * Maps each byte to the char 0 to 255 with the same value.
	 */
	private String latin1(int start, int end) {
		char[] c = new char[end - start];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) (data[start + i] & 0xFF);
		return new String(c);
	}

	/**
	 * The match must lie wholly within [from, to). Bytes are compared as signed values against the
	 * chars, so only ASCII strings such as the keywords searched here can match.
	 */
	private int indexOf(String s, int from, int to) {
		outer:
		for (int i = Math.max(from, 0); i <= to - s.length(); i++) {
			for (int j = 0; j < s.length(); j++) {
				if (data[i + j] != s.charAt(j))
					continue outer;
			}
			return i;
		}
		return -1;
	}

	private int lastIndexOf(String s, int from, int to) {
		outer:
		for (int i = to - s.length(); i >= Math.max(from, 0); i--) {
			for (int j = 0; j < s.length(); j++) {
				if (data[i + j] != s.charAt(j))
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/**
	 * Parses PDF objects from bytes: numbers, names, strings, arrays, dictionaries, references, booleans and null.
	 */
	private static final class Lexer {
		private final byte[] b;
		private int pos;
		/**
		 * Exclusive limit: the lexer never reads at or past it, even when the array is longer.
		 */
		private final int end;

		Lexer(byte[] b, int pos, int end) {
			this.b = b;
			this.pos = pos;
			this.end = end;
		}

		/**
		 * The six PDF white-space bytes: NUL, TAB, LF, FF, CR and space.
		 */
		static boolean isWhite(int c) {
			return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
		}

		static boolean isDelimiter(int c) {
			return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
					|| c == '/' || c == '%';
		}

		/**
		 * Skips white space and comments.
		 */
		Lexer skipWhitespace() {
			while (pos < end) {
				// A comment runs to the next CR or LF, which the next pass skips as white space.
				// Returning this lets a call be chained, as in skipWhitespace().startsWith(...).
				if (b[pos] == '%') {
					while (pos < end && b[pos] != '\n' && b[pos] != '\r')
						pos++;
				} else if (isWhite(b[pos])) {
					pos++;
				} else {
					break;
				}
			}
			return this;
		}

		boolean startsWith(String s) {
			if (pos + s.length() > end)
				return false;
			for (int i = 0; i < s.length(); i++) {
				if (b[pos + i] != s.charAt(i))
					return false;
			}
			return true;
		}

		/**
		 * Returns the next run of regular chars (empty at a delimiter or the end).
		 */
		String token() {
			skipWhitespace();
			int start = pos;
			while (pos < end && !isWhite(b[pos]) && !isDelimiter(b[pos]))
				pos++;
			return chars(start, pos);
		}

		private String chars(int start, int stop) {
			char[] c = new char[stop - start];
			for (int i = 0; i < c.length; i++)
				c[i] = (char) (b[start + i] & 0xFF);
			return new String(c);
		}

		PdfObject readObject() throws PdfException {
			skipWhitespace();
			if (pos >= end)
				throw new PdfBadFileException("An object is cut off at the end of the data");
			int c = b[pos];
			if (c == '[') {
				pos++;
				ArrayList list = new ArrayList();
				// The loop stops at ']' or at the end of the data; pos++ then skips the ']'.
				while (skipWhitespace().pos < end && b[pos] != ']')
					list.add(readObject());
				pos++;
				return new PdfArray(list);
			}
			if (c == '<' && pos + 1 < end && b[pos + 1] == '<') {
				pos += 2;
				HashMap map = new HashMap();
				// A key that is not a name throws. A repeated key keeps the last value, because
				// the map's put replaces it.
				while (skipWhitespace().pos < end && !startsWith(">>")) {
					PdfObject key = readObject();
					if (!(key instanceof PdfName))
						throw new PdfBadFileException("A dictionary key is not a name at " + pos);
					map.put(key, readObject());
				}
				pos += 2;
				return new PdfDict(map);
			}
			// The string's raw text, delimiters included, goes to PdfString.parse. A hex string
			// runs to the first '>'.
			if (c == '<' || c == '(') {
				int start = pos;
				if (c == '<') {
					while (pos < end && b[pos] != '>')
						pos++;
				} else {
					// Parentheses are counted, so "(a(b)c)" ends at the last ')'. A backslash
					// skips the next byte, so "\)" does not close the string.
					int depth = 0;
					for (; pos < end; pos++) {
						if (b[pos] == '\\')
							pos++;
						else if (b[pos] == '(')
							depth++;
						else if (b[pos] == ')' && --depth == 0)
							break;
					}
				}
				if (pos >= end)
					throw new PdfBadFileException("A string is not closed at " + start);
				pos++;
				return new PdfString().parse(CharBuffer.wrap(chars(start, pos)));
			}
			if (c == '/') {
				// The name's text runs to white space or a delimiter and is decoded by
				// PdfName.parse.
				int start = ++pos;
				while (pos < end && !isWhite(b[pos]) && !isDelimiter(b[pos]))
					pos++;
				return new PdfName(PdfName.parse(chars(start, pos)));
			}
			String t = token();
			if (t.length() == 0)
				throw new PdfBadFileException("Unexpected '" + (char) c + "' at " + pos);
			if (t.equals("true") || t.equals("false"))
				return new PdfBoolean(t.equals("true"));
			if (t.equals("null"))
				return new PdfNull();
			c = t.charAt(0);
			if (!(Character.isDigit((char) c) || c == '-' || c == '+' || c == '.'))
				throw new PdfBadFileException("Unexpected '" + t + "' at " + pos);
			// A token with a '.' becomes a float, and one that does not parse becomes 0 instead of
			// throwing.
			if (t.indexOf('.') >= 0) {
				try {
					return new PdfFloat((float) Double.parseDouble(t));
				} catch (NumberFormatException e) {
					return new PdfInteger(0);
				}
			}
			long n;
			try {
				n = Long.parseLong(t.startsWith("+") ? t.substring(1) : t);
			} catch (NumberFormatException e) {
				return new PdfInteger(0);
			}
			// "n g R" is a reference
			int mark = pos;
			String gen = token();
			// "12 0 R" gives a reference to object 12, generation 0. Object number 0 is never
			// taken as a reference. When the tokens do not form a reference, pos goes back to
			// mark, so they are read again as the following objects.
			if (gen.length() > 0 && Character.isDigit(gen.charAt(0)) && token().equals("R") && n > 0) {
				try {
					PdfIndirectReference ref = new PdfIndirectReference((int) n, Integer.parseInt(gen));
					ref.originalObjNo = (int) n;
					return ref;
				} catch (NumberFormatException e) {
					// not a reference
				}
			}
			pos = mark;
			// A value that fits in an int becomes a PdfInteger; a larger one such as 3000000000
			// becomes a PdfLong.
			if (n == (int) n)
				return new PdfInteger((int) n);
			return new PdfLong(n);
		}
	}
}
