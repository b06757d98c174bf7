/*
 * Represents a page annotation that carries an embedded file, and moves it between a read document
 * and a written one. When saving, set first prepares the annotation through the superclass and
 * then numbers the file specification and the embedded stream, encode adds the subtype, and write
 * emits the annotation and then the attachment. When reading, applyAnnotPropertiesFrom resolves
 * /FS, rebuilds the attachment through readFileSpec and removes /FS from additionalEntries once
 * the attachment holds it.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfFilter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * File attachment annotation: an area of the page that holds a file the
 * document carries.
 */
public class PdfFileAttachmentAnnot extends PdfMarkupAnnotBase {

	PdfFileAttachment attachment;

	/**
	 * Leaves attachment null; only the public constructor or applyAnnotPropertiesFrom, when /FS
	 * resolves to a dictionary, fills it.
	 */
	PdfFileAttachmentAnnot() {
		annotType = 32768;
	}

	/**
	 * Creates an annotation over the rectangle that holds the attached file.
	 *
	 * @param rect the rectangle of the annotation.
	 * @param attachment the file attached.
	 */
	public PdfFileAttachmentAnnot(PdfRect rect, PdfFileAttachment attachment) {
		this();
		annotRect = rect;
		this.attachment = attachment;
	}

	public PdfFileAttachment getFileAttachment() {
		return attachment;
	}

	protected PdfAnnot encode(PageGeometry page) throws PdfException {
		super.encode(page);
		annotDict.getMap().put(new PdfName("Subtype"), new PdfName("FileAttachment"));
		return this;
	}

	/* The file specification is numbered with the annotation, and written before it. */
	protected void set(PdfStdDocument src, PdfStdDocument dest) throws IOException, PdfException {
		super.set(src, dest);
		annotDict.getMap().put(new PdfName("FS"), setFileSpec(attachment, dest));
	}

	void write(PdfStdDocument doc) throws IOException, PdfException {
		super.write(doc);
		// Relies on set having run first, since setFileSpec is what gives fsDict and fileStream
		// their numbers.
		attachment.write((PdfDocument) doc);
	}

	void applyAnnotPropertiesFrom(PdfDict dict, PageGeometry page) throws IOException, PdfException {
		super.applyAnnotPropertiesFrom(dict, page);
		// /FS may be a reference, so it is resolved through the reader of the page's source
		// document; anything but a dictionary leaves attachment as it was.
		PdfObject fs = page.originDoc.reader.resolve(dict.getValue(new PdfName("FS")));
		if (fs instanceof PdfDict) {
			attachment = readFileSpec((PdfDict) fs, page.originDoc);
			additionalEntries.remove(new PdfName("FS"));
		}
	}

	/*
	 * Makes the file specification of the attachment, gives it and the embedded
	 * file stream their numbers in the document written and returns the
	 * reference to the file specification.
	 */
	static PdfIndirectReference setFileSpec(PdfFileAttachment a, PdfStdDocument doc) {
		a.fsDict = a.toDict();
		// Numbers are taken from doc.objectRun in order, specification first: for example,
		// objectRun 40 gives the specification 40 and the stream 41, and leaves the counter at 42.
		a.fsDict.setObjectNumber(doc.objectRun++);
		if (a.fileStream != null) {
			a.fileStream.setObjectNumber(doc.objectRun++);
			// Without a stream, the specification is written with no /EF entry.
			HashMap ef = new HashMap();
			ef.put(new PdfName("F"), new PdfIndirectReference(a.fileStream.getObjectNumber(), 0));
			a.fsDict.getMap().put(new PdfName("EF"), new PdfDict(ef));
		}
		return new PdfIndirectReference(a.fsDict.getObjectNumber(), 0);
	}

	/*
	 * Reads an attachment from its file specification in a read file. The keys
	 * that applyPropertiesFrom reads are hidden strings, so the name and the
	 * embedded file are also read here.
	 */
	static PdfFileAttachment readFileSpec(PdfDict fs, PdfStdDocument doc) throws IOException, PdfException {
		PdfFileAttachment a = new PdfFileAttachment();
		a.applyPropertiesFrom(fs, (PdfDocument) doc);
		// /UF is tried before /F, and the name kept is the last path component: for example, the
		// path docs/report.txt gives the name report.txt.
		PdfObject name = doc.reader.resolve(fs.getValue(new PdfName("UF")));
		if (!(name instanceof PdfString))
			name = doc.reader.resolve(fs.getValue(new PdfName("F")));
		if (name instanceof PdfString) {
			a.path = ((PdfString) name).getString();
			a.name = new File(a.path).getName();
		}
		PdfObject ef = doc.reader.resolve(fs.getValue(new PdfName("EF")));
		PdfObject s = ef instanceof PdfDict ? doc.reader.resolve(((PdfDict) ef).getValue(new PdfName("F"))) : null;
		if (s instanceof PdfStream) {
			// The stream object itself is kept as fileStream, so setFileSpec numbers and
			// references that same stream when the document is saved.
			PdfFilter.decompress((PdfStream) s);
			a.setByteStream(((PdfStream) s).getBytes());
			a.fileStream = (PdfStream) s;
		}
		return a;
	}
}
