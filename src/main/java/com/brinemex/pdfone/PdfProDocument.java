/*
 * Extends the standard document with form fields, file attachments, a digital signature and
 * rendering settings. Fields and attachments are read lazily from the reader, once per reader, and
 * that read clears the lists, which is why the add methods read first. On save, setPageTree
 * prepares the fields and writePages writes them, while addWidgetReferences and getAcroFormMap
 * supply their references; setCatalog and writeCatalog place the attachments. Signing needs
 * prepareForDigitalSigning, writeDigitalSignature and finalizeDigitalSigning in that order: output
 * goes to memory, the signature dictionary's offsets are recorded, and the finished bytes are
 * patched, signed and sent to the real output.
 */
package com.brinemex.pdfone;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A document with form fields, the signature that the document carries and
 * the resources and settings of its rendering.
 */
public class PdfProDocument extends PdfStdDocument {
	private static final long serialVersionUID = 1L;

	// the signature that a signature field of the document was filled with
	PdfSignature signature;

	// true: the viewer draws form fields from their values, not from their appearance streams
	private boolean overrideFieldAppearanceStreams;

	// the fonts and images decoded while pages are rendered
	ResourceCache renderResources;

	// set to stop the rendering of a page
	boolean renderingAborted;

	// read objects changed after reading (redacted content), written in place of what the file holds
	ArrayList updatedObjects;

	private PdfRenderErrorHandler renderErrorHandler;
	private PdfRenderingOptions renderingOptions;

	// the fields of the document, as in the AcroForm's /Fields
	private ArrayList formFields = new ArrayList();
	// the reader that the fields of the file were read from
	private PdfReader formFieldsReader;
	// the fields prepared for the save under way
	private ArrayList fieldsToWrite;

	// the files attached to the document, as in the /EmbeddedFiles name tree of the catalog's /Names
	private ArrayList fileAttachments = new ArrayList();
	// the reader that the attachments of the file were read from
	private PdfReader fileAttachmentsReader;

	// the output of the document while it is signed, and the document's own output
	private ByteArrayOutputStream signedBytes;
	private DataOutputStream signedOutput;
	// where the placeholder of the signature's /ByteRange begins in the output
	private long byteRangeOffset;

	public PdfProDocument() {
		super();
	}

	public PdfProDocument(PdfWriter writer) throws PdfException {
		super(writer);
	}

	public PdfProDocument(PdfReader reader) throws IOException, PdfException {
		super(reader);
	}

	public synchronized void setOverrideFieldAppearanceStreams(boolean overrideFieldAppearanceStreams) {
		this.overrideFieldAppearanceStreams = overrideFieldAppearanceStreams;
	}

	public boolean isOverrideFieldAppearanceStreams() {
		return overrideFieldAppearanceStreams;
	}

	/**
	 * Returns the form fields of the document.
	 */
	public synchronized List getAllFormFields() throws IOException, PdfException {
		// Reading first brings in a read file's fields; the copy keeps callers' changes out of the
		// document's list.
		readFormFields();
		return new ArrayList(formFields);
	}

	/**
	 * Returns the form fields of the document that have the name; the list is
	 * empty when none has.
	 */
	public synchronized List getAllFormFields(String name) throws IOException, PdfException {
		readFormFields();
		ArrayList list = new ArrayList();
		for (int i = 0; i < formFields.size(); i++) {
			PdfFormField field = (PdfFormField) formFields.get(i);
			// A null name matches nothing, and names are compared through getName.
			if (name != null && name.equals(field.getName()))
				list.add(field);
		}
		return list;
	}

	/**
	 * Adds the form field to the page of the number (the first is 1).
	 */
	public synchronized void addFormField(PdfFormField field, int pageNo) throws IOException, PdfException {
		// A document without pages gets one new page, so page 1 always exists for the check below.
		if (pageTree == null)
			addPage(getNewPdfPage());
		if (field == null || pageNo < 1 || pageNo > pageTree.getPageCount())
			throw new PdfException("No page " + pageNo + " to add the form field to");
		// The read runs before the field is added because the first read for a reader clears both
		// the document's and the pages' field lists.
		readFormFields();
		pageTree.getPage(pageNo).formFields.add(field);
		// a new radio button joins the group of the new radio buttons of its name
		for (int i = 0; field instanceof PdfFormRadioButton && field.fieldName != null && i < formFields.size(); i++) {
			PdfFormField f = (PdfFormField) formFields.get(i);
			if (f.fieldKind != 3 || f.fieldMode == 2 || !field.fieldName.equals(f.fieldName))
				continue;
			// An existing field of kind 3 with that name and no kids is wrapped in a new group
			// field that takes its name and flags and replaces it at the same index. The new
			// button then becomes a kid of that group and is not added at the top level.
			if (f.kids.isEmpty()) {
				PdfFormField group = new PdfFormField(3, null, f.fieldName, null, null, f.flags, null, null);
				group.kids.add(f);
				f.parentField = group;
				formFields.set(i, f = group);
			}
			f.kids.add(field);
			field.parentField = f;
			return;
		}
		formFields.add(field);
	}

	/**
	 * Reads the fields of the file's AcroForm, once for each reader, and puts
	 * each on the page that shows its first widget.
	 */
	synchronized void readFormFields() throws IOException, PdfException {
		// Reading happens only in mode 2 with a reader, and only once per reader; a different
		// reader rereads and drops fields added earlier.
		if (mode != 2 || reader == null || reader == formFieldsReader)
			return;
		formFieldsReader = reader;
		formFields.clear();
		// formFieldsReader is already set, so a file without an AcroForm or fields is not checked
		// again.
		if (catalog == null || catalog.acroFormDict == null || pageTree == null)
			return;
		PdfObject fields = reader.resolve(catalog.acroFormDict.getValue(new PdfName("Fields")));
		if (!(fields instanceof PdfArray))
			return;
		// the number of each annotation of a page -> the page number
		HashMap widgetPages = new HashMap();
		for (int i = 1; i <= pageTree.getPageCount(); i++) {
			PdfPage page = pageTree.getPageWithoutPageRead(i);
			// Every page's field list is cleared, including pages whose /Annots is not an array.
			page.formFields.clear();
			PdfObject annots = reader.resolve(page.dict.getValue(new PdfName("Annots")));
			if (!(annots instanceof PdfArray))
				continue;
			List list = ((PdfArray) annots).getList();
			for (int j = 0; j < list.size(); j++)
				if (list.get(j) instanceof PdfIndirectReference)
					widgetPages.put(new Integer(fileObjectNumber((PdfObject) list.get(j))), new Integer(i));
		}
		List list = ((PdfArray) fields).getList();
		for (int i = 0; i < list.size(); i++) {
			PdfObject ref = (PdfObject) list.get(i);
			// A field whose widget is on no page still joins the document list. setPageTree only
			// walks page lists, so such a field is not prepared for writing.
			Integer pageNo = findWidgetPage(ref, widgetPages, 0);
			PdfPage page = pageNo == null ? null : pageTree.getPage(pageNo.intValue());
			PdfFormField field = PdfFormField.readField(this, ref, null, page);
			if (field == null)
				continue;
			formFields.add(field);
			if (page != null)
				page.formFields.add(field);
		}
	}

	/* The number of the page that shows the field's widget, or the first widget of its kids. */
	private Integer findWidgetPage(PdfObject ref, HashMap widgetPages, int depth) throws IOException, PdfException {
		// A field that is itself a widget on a page is found by direct lookup. Otherwise its kids
		// are searched depth first, and the first kid with a page wins. The cap of 32 levels stops
		// cyclic or very deep /Kids chains.
		if (ref instanceof PdfIndirectReference) {
			Integer pageNo = (Integer) widgetPages.get(new Integer(fileObjectNumber(ref)));
			if (pageNo != null)
				return pageNo;
		}
		PdfObject dict = reader.resolve(ref);
		if (depth > 32 || !(dict instanceof PdfDict))
			return null;
		PdfObject kids = reader.resolve(((PdfDict) dict).getValue(new PdfName("Kids")));
		if (!(kids instanceof PdfArray))
			return null;
		List list = ((PdfArray) kids).getList();
		for (int i = 0; i < list.size(); i++) {
			Integer pageNo = findWidgetPage((PdfObject) list.get(i), widgetPages, depth + 1);
			if (pageNo != null)
				return pageNo;
		}
		return null;
	}

	/* The number that a reference has in the file, where the document has renumbered it for writing. */
	private static int fileObjectNumber(PdfObject ref) {
		// An original number of 0 means the object was not renumbered, so its current number is
		// the file's.
		return ref.originalObjNo != 0 ? ref.originalObjNo : ref.objNumber;
	}

	/**
	 * Numbers the pages, then prepares the fields of each page for writing,
	 * now that the page dictionaries have their numbers.
	 */
	protected void setPageTree() throws PdfException, IOException {
		// The parent numbers the pages first, as field.set needs the page dictionaries numbered.
		super.setPageTree();
		fieldsToWrite = new ArrayList();
		for (int i = 1; i <= pageTree.getPageCount(); i++) {
			PdfPage page = pageTree.getPage(i);
			for (int j = 0; j < page.formFields.size(); j++) {
				PdfFormField field = (PdfFormField) page.formFields.get(j);
				// A kid that is not mode 2 is replaced by its parent, so a group is prepared once
				// for its first page. Fields no longer in the document list, and repeats, are
				// skipped.
				if (field.fieldMode != 2 && field.parentField != null)
					field = field.parentField;
				if (!formFields.contains(field) || fieldsToWrite.contains(field))
					continue;
				field.set(page, this);
				fieldsToWrite.add(field);
			}
		}
	}

	/**
	 * Writes the pages, then the fields prepared for writing.
	 */
	protected void writePages() throws IOException, PdfException {
		// fieldsToWrite is null until setPageTree has run, and then nothing extra is written.
		super.writePages();
		for (int i = 0; fieldsToWrite != null && i < fieldsToWrite.size(); i++)
			((PdfFormField) fieldsToWrite.get(i)).write(this);
	}

	/* Adds the references of the page's new fields to the page's /Annots. */
	void addWidgetReferences(PdfPage page, ArrayList refs) {
		// A field's widget is referenced when it is not mode 2 and it, or its direct parent, was
		// prepared on this save. The reference uses the field dictionary's number with generation
		// 0.
		for (int i = 0; fieldsToWrite != null && i < page.formFields.size(); i++) {
			PdfFormField field = (PdfFormField) page.formFields.get(i);
			if (field.fieldMode != 2 && fieldsToWrite.contains(field.parentField == null ? field : field.parentField))
				refs.add(new PdfIndirectReference(field.fieldDict.getObjectNumber(), 0));
		}
	}

	/**
	 * Attaches the file to the document.
	 */
	public synchronized void addFileAttachment(PdfFileAttachment attachment) throws IOException, PdfException {
		// The file's attachments are read first so that the lazy read does not later clear this
		// one.
		readFileAttachments();
		fileAttachments.add(attachment);
	}

	/**
	 * Returns the files attached to the document.
	 */
	public synchronized List getFileAttachments() throws IOException, PdfException {
		readFileAttachments();
		return new ArrayList(fileAttachments);
	}

	/* Reads the attachments of the file's /EmbeddedFiles name tree, once for each reader. */
	synchronized void readFileAttachments() throws IOException, PdfException {
		if (mode != 2 || reader == null || reader == fileAttachmentsReader)
			return;
		fileAttachmentsReader = reader;
		fileAttachments.clear();
		PdfObject names = reader.resolve(catalog.getDict().getValue(new PdfName("Names")));
		if (names instanceof PdfDict)
			readFileAttachments(((PdfDict) names).getValue(new PdfName("EmbeddedFiles")));
	}

	/* Reads the attachments of a node of the name tree and of its kids. */
	private void readFileAttachments(PdfObject node) throws IOException, PdfException {
		// Kids are read before this node's own names. In /Names, keys sit at even indices and file
		// specs at odd ones, so [(a) 5 0 R (b) 7 0 R] reads indices 1 and 3.
		node = reader.resolve(node);
		if (!(node instanceof PdfDict))
			return;
		PdfObject kids = reader.resolve(((PdfDict) node).getValue(new PdfName("Kids")));
		for (int i = 0; kids instanceof PdfArray && i < ((PdfArray) kids).getList().size(); i++)
			readFileAttachments((PdfObject) ((PdfArray) kids).getList().get(i));
		PdfObject names = reader.resolve(((PdfDict) node).getValue(new PdfName("Names")));
		for (int i = 1; names instanceof PdfArray && i < ((PdfArray) names).getList().size(); i += 2) {
			PdfObject fs = reader.resolve((PdfObject) ((PdfArray) names).getList().get(i));
			if (fs instanceof PdfDict)
				fileAttachments.add(PdfFileAttachmentAnnot.readFileSpec((PdfDict) fs, this));
		}
	}

	/**
	 * Sets the catalog, with the attachments in the /EmbeddedFiles name tree
	 * of its /Names; the other entries of a read file's /Names are kept.
	 */
	protected void setCatalog() throws IOException, PdfException {
		PdfName key = new PdfName("Names");
		// With attachments, the catalog's own /Names entry is dropped before the parent sets the
		// catalog, and it is rebuilt below.
		if (catalog != null && !fileAttachments.isEmpty())
			catalog.objectMap.remove(key);
		super.setCatalog();
		if (fileAttachments.isEmpty())
			return;
		PdfObject old = reader == null ? null : reader.resolve(catalog.getDict().getValue(key));
		// The read /Names is copied so that the read dictionary is not changed; its old
		// /EmbeddedFiles is replaced and its other entries are kept.
		HashMap names = old instanceof PdfDict ? new HashMap(((PdfDict) old).getMap()) : new HashMap();
		names.remove(new PdfName("EmbeddedFiles"));
		updateIndirectRefs(this, new PdfDict(names), true);
		// the names of a name tree are sorted
		TreeMap tree = new TreeMap();
		// The tree sorts by attachment name. Two attachments with the same name leave only the
		// later one's reference in the tree, though setFileSpec runs for both.
		for (int i = 0; i < fileAttachments.size(); i++) {
			PdfFileAttachment a = (PdfFileAttachment) fileAttachments.get(i);
			PdfIndirectReference ref = PdfFileAttachmentAnnot.setFileSpec(a, this);
			tree.put(a.getFileAttachmentName(), ref);
		}
		ArrayList list = new ArrayList();
		// The sorted entries are flattened into name and reference pairs: {b: 7 0 R, a: 5 0 R}
		// becomes [(a) 5 0 R (b) 7 0 R].
		for (Iterator it = tree.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			list.add(new PdfString((String) e.getKey()));
			list.add(e.getValue());
		}
		HashMap files = new HashMap();
		files.put(key, new PdfArray(list));
		names.put(new PdfName("EmbeddedFiles"), new PdfDict(files));
		catalog.getDict().getMap().put(key, new PdfDict(names));
	}

	/**
	 * Writes the catalog, then the attachments that its /Names holds.
	 */
	protected void writeCatalog() throws IOException {
		// Attachments are written after the catalog that refers to them, using the references
		// setCatalog made.
		super.writeCatalog();
		for (int i = 0; i < fileAttachments.size(); i++)
			((PdfFileAttachment) fileAttachments.get(i)).write((PdfDocument) this);
	}

	/**
	 * Returns the entries of the AcroForm for the new fields: /Fields, and
	 * the resources with the font that the fields' appearances name; null
	 * when the document adds no field.
	 */
	HashMap getAcroFormMap() throws PdfException, IOException {
		ArrayList refs = new ArrayList();
		for (int i = 0; fieldsToWrite != null && i < fieldsToWrite.size(); i++) {
			PdfFormField field = (PdfFormField) fieldsToWrite.get(i);
			// Only fields that are not mode 2 go into /Fields; mode 2 fields that setPageTree
			// prepared are left out.
			if (field.fieldMode != 2)
				refs.add(new PdfIndirectReference(field.fieldDict.getObjectNumber(), 0));
		}
		if (refs.isEmpty())
			return null;
		// The default font is Helvetica, Type1 with WinAnsiEncoding, under the resource name Helv.
		HashMap helv = new HashMap();
		helv.put(new PdfName("Type"), new PdfName("Font"));
		helv.put(new PdfName("Subtype"), new PdfName("Type1"));
		helv.put(new PdfName("BaseFont"), new PdfName("Helvetica"));
		helv.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));
		HashMap fonts = new HashMap();
		fonts.put(new PdfName("Helv"), new PdfDict(helv));
		HashMap resources = new HashMap();
		resources.put(new PdfName("Font"), new PdfDict(fonts));
		HashMap forms = new HashMap();
		forms.put(new PdfName("Fields"), new PdfArray(refs));
		forms.put(new PdfName(""), new PdfDict(resources));
		return forms;
	}

	/**
	 * Numbers the signature dictionary and has the document written to
	 * memory, so that the signature can be put in once the whole file is known.
	 */
	protected void prepareForDigitalSigning() throws IOException, PdfException {
		// The reset makes the later signing steps no-ops unless a signature with a form field is
		// set.
		signedBytes = null;
		if (signature == null || signature.formField == null)
			return;
		signature.context.set(this);
		// The offset array grows to objectRun entries and keeps the offsets already recorded, so
		// writeDigitalSignature can store one at the signature dictionary's number.
		long[] grown = new long[objectRun];
		System.arraycopy(offset, 0, grown, 0, offset.length);
		offset = grown;
		// The real output is kept for finalizeDigitalSigning to restore; everything written from
		// now on goes to memory.
		signedOutput = writer.dataOpStream;
		signedBytes = new ByteArrayOutputStream();
		writer.dataOpStream = new DataOutputStream(signedBytes);
	}

	/**
	 * Writes the signature dictionary, and keeps where its /Contents and
	 * /ByteRange are in the file.
	 */
	protected void writeDigitalSignature() throws IOException, PdfException {
		if (signedBytes == null)
			return;
		SignatureDictionary dict = signature.context;
		// The dictionary's offset is recorded for the cross-reference table, as for any other
		// object.
		offset[dict.getObjectNumber()] = bytesWritten;
		bytesWritten += writer.writeIndirectObject(dict);
		// the dictionary ends before "\nendobj\n", and the signature's offsets count back from its end;
		// in the file it ends the /Contents bytes further than in what is written, as they are not in yet
		long dictEnd = signedBytes.size() - 8 + signature.signatureSize;
		// Example: a memory size of 5008 and signatureSize 4000 give dictEnd 9000. An
		// estimatedLength of 300 then puts the /ByteRange placeholder at 8700. contentsStart and
		// contentsEnd, counted back from the end, become positions in the final file the same way.
		byteRangeOffset = dictEnd - signature.estimatedLength;
		signature.contentsStart = dictEnd - signature.contentsStart;
		signature.contentsEnd = dictEnd - signature.contentsEnd;
	}

	/**
	 * Puts the byte range and the signature of the bytes it covers into the
	 * file, and writes the file to the document's output.
	 */
	protected void finalizeDigitalSigning() throws IOException, PdfException {
		if (signedBytes == null)
			return;
		// The flush makes all buffered bytes reach signedBytes before they are copied.
		writer.dataOpStream.flush();
		byte[] written = signedBytes.toByteArray();
		int start = (int) signature.contentsStart, end = (int) signature.contentsEnd;
		// the signature dictionary counted the /Contents bytes without writing them
		byte[] pdf = new byte[written.length + end - start];
		System.arraycopy(written, 0, pdf, 0, start);
		System.arraycopy(written, start, pdf, end, written.length - start);
		signature.documentLength = pdf.length - end;
		// The byte range is filled in before hashing, because its bytes lie inside the signed
		// ranges.
		byte[] byteRange = signature.buildPlaceholder();
		System.arraycopy(byteRange, 0, pdf, (int) byteRangeOffset, byteRange.length);
		// The signature covers everything except the /Contents slot from start to end.
		byte[] hex = signature.createSignature(new BufferedInputStream(new SequenceInputStream(
				new ByteArrayInputStream(pdf, 0, start), new ByteArrayInputStream(pdf, end, pdf.length - end))));
		// The slot is filled with '0' and bracketed by '<' and '>'. The hex is cut to fit between
		// the brackets, and shorter hex leaves trailing '0' padding.
		Arrays.fill(pdf, start, end, (byte) '0');
		pdf[start] = (byte) '<';
		System.arraycopy(hex, 0, pdf, start + 1, Math.min(hex.length, end - start - 2));
		pdf[end - 1] = (byte) '>';
		// The real output is restored and gets the whole file at once. Clearing the fields means a
		// later save without a signature writes directly.
		writer.dataOpStream = signedOutput;
		signedOutput.write(pdf);
		signedBytes = null;
		signedOutput = null;
	}

	/**
	 * Releases the fonts and images that rendering the pages decoded.
	 */
	public synchronized void disposeRenderResources() throws IOException {
		// The field is set to null after disposal, so a second call does nothing.
		if (renderResources != null) {
			renderResources.dispose();
			renderResources = null;
		}
	}

	public PdfRenderErrorHandler getRenderErrorHandler() {
		return renderErrorHandler;
	}

	/**
	 * Sets or clears the handler that is told of the errors met while the
	 * pages of this document are rendered.
	 */
	public void setRenderErrorHandler(PdfRenderErrorHandler renderErrorHandler) {
		this.renderErrorHandler = renderErrorHandler;
	}

	public synchronized PdfRenderingOptions getRenderingOptions() {
		// A default is created on demand, so this never returns null, even after
		// setRenderingOptions(null).
		if (renderingOptions == null)
			renderingOptions = new PdfRenderingOptions();
		return renderingOptions;
	}

	public synchronized void setRenderingOptions(PdfRenderingOptions renderingOptions) {
		this.renderingOptions = renderingOptions;
	}
}
