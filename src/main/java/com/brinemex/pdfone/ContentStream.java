/*
 * Extends the parser by remembering where the token just read and the one before it begin in the
 * source bytes. A replacement first copies the untouched bytes since the last replacement, then
 * the new bytes, then skips the replaced span; reset appends whatever remains. A page's content
 * streams are first joined into one array, so the replacements are made in a single pass. The
 * result is stored back with updatePageStreams after the content has been read to its end.
 */
package com.brinemex.pdfone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Reads a content stream for redaction: the text operator last read, with its
 * operand, can be replaced with redacted bytes. Once a replacement has been
 * made, the whole content with the replacements is in redactedOutput when the
 * content has been read to its end.
 */
class ContentStream extends ContentStreamParser {

	// the content with the replacements made; null while nothing is replaced
	ByteArrayOutputStream redactedOutput;

	// the content streams of the page, read as one
	ArrayList pageStreams;

	// the bytes read, how far they are in redactedOutput, and where the 
	// last token and the one before it (the operand of an operator) start
	private byte[] source;
	private int copiedUpTo;
	private int tokenStart, operandStart;

	ContentStream(byte[] byteArray) throws IOException, PdfException {
		super(byteArray);
		source = byteArray;
	}

	ContentStream(PdfPage page) throws IOException, PdfException {
		super(page);
		// With no content the constructor stops here, so source stays null and replacements are
		// ignored.
		if (isContentsEmpty())
			return;
		// join the streams of the page, so that the content is rewritten as one
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		loadContentStream();
		// loadContentStream leaves contentBytes null once every stream has been loaded, which ends
		// the loop.
		while (contentBytes != null) {
			joined.write(contentBytes, 0, contentBytes.length);
			// The LF after each stream keeps the last token of one stream from running into the
			// first token of the next.
			joined.write(LF);
			loadContentStream();
		}
		// The original stream objects are kept for updatePageStreams, since the parser's list is
		// then replaced by the joined bytes alone.
		pageStreams = contentStreams;
		source = joined.toByteArray();
		contentStreams = new ArrayList();
		contentStreams.add(source);
		// Rewinds the parser to the start of the joined bytes; redactedOutput is still null, so
		// the override copies nothing.
		reset();
	}

	// the first char of a token is the one read last here
	protected char skipWhiteSpaces() throws IOException, PdfException {
		char c = super.skipWhiteSpaces();
		// position is one past the char just returned, so position - 1 is where the new token
		// begins.
		tokenStart = position - 1;
		return c;
	}

	public String readToken() throws IOException, PdfException {
		int lastTokenStart = tokenStart;
		String token = super.readToken();
		// The start saved before the read is that of the preceding token, the operand of the one
		// read now.
		operandStart = lastTokenStart;
		return token;
	}

	/**
	 * Replaces the operator read last and its operand with the given bytes.
	 */
	void replaceCurrentTextWithRedactedBytes(byte[] redactedBytes) {
		if (source == null)
			return;
		if (redactedOutput == null)
			redactedOutput = new ByteArrayOutputStream();
		// The max keeps start from falling before bytes already copied, so no source byte is
		// written twice.
		int start = Math.max(operandStart, copiedUpTo);
		// keep the white space that ended the operator
		int end = Math.min(position, source.length);
		// For "(abc) Tj\n" with position at 9: end is 9, and source[8] is LF, so end becomes 8.
		// The replacement then stands for bytes 0 to 7, and copying later resumes with the
		// newline.
		if (end > tokenStart + 1 && isWhiteSpace(source[end - 1]))
			end--;
		redactedOutput.write(source, copiedUpTo, start - copiedUpTo);
		redactedOutput.write(redactedBytes, 0, redactedBytes.length);
		// The max keeps copiedUpTo from moving backwards when end lies before start.
		copiedUpTo = Math.max(end, start);
	}

	private static boolean isWhiteSpace(byte b) {
		return b == SP || b == CR || b == LF || b == NUL;
	}

	// at the end of the content, the rest of it follows the replacements
	protected void reset() {
		// After the tail is appended, copiedUpTo is set to the end, so a second reset adds
		// nothing.
		if (redactedOutput != null && copiedUpTo < source.length) {
			redactedOutput.write(source, copiedUpTo, source.length - copiedUpTo);
			copiedUpTo = source.length;
		}
		super.reset();
	}

	/**
	 * Puts the redacted content into the content streams of the page (all of
	 * it in the first one, the others emptied) and adds them to the objects
	 * that the document writes in place of the ones read.
	 */
	void updatePageStreams(PdfDocument document) {
		// Nothing happens when no replacement was made, or when the content was given as a byte
		// array instead of a page.
		if (redactedOutput == null || pageStreams == null)
			return;
		if (document.updatedObjects == null)
			document.updatedObjects = new ArrayList();
		for (int i = 0; i < pageStreams.size(); i++) {
			PdfStream stream = (PdfStream) pageStreams.get(i);
			// With three page streams, the first gets the whole joined and redacted content,
			// including the LF separators added when joining, and the other two become zero
			// length.
			stream.streamBuffer = ByteBuffer.wrap(i == 0 ? redactedOutput.toByteArray() : new byte[0]);
			// The contains check keeps a stream from being listed twice if this runs again.
			if (!document.updatedObjects.contains(stream))
				document.updatedObjects.add(stream);
		}
	}
}
