/*
 * Reads a document's encryption dictionary into fields that later code can use. load resolves each
 * entry through the document's reader and converts string values to byte arrays. It also fills in
 * defaults for missing length and metadata entries. The stream crypt filter's values then override
 * the security handler length and set at most one of the two AES flags. load needs pdfDoc.reader
 * and pdfDoc.encryptDict already set, and the fields hold nothing useful until it has run.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.TtcReader;

import java.io.IOException;

class EncryptionParams {

	//file level params
	protected PdfDict cfDict;
	protected PdfString o, u, ue, oe;
	protected byte[] ownerPassword, userPassword, oeBytes, ueBytes, IDBytes;
	protected int p, r;
	protected String ID;

	//security handler params
	protected int length;
	protected PdfName stmFName, strFName;

	//crypt filter params
	protected PdfBoolean isMetaDataEncrypted;
	protected PdfDict cfForStm, cfForStr;

	//non-identity crypt filter params
	protected int cfmStmLength;
	protected PdfName cfmStmAuthEventObj, cfmName;
	/**
	 * Both AES flags start false, and load sets at most one of them, chosen by the stream crypt
	 * filter's method name.
	 */
	protected boolean isAES_128Bit =false, isAES_256Bit;

	EncryptionParams(){
		isAES_256Bit = false;
	}

	void load(PdfStdDocument pdfDoc) throws IOException, PdfException {

		// The ID string is taken from the reader's userPassword field and is also kept as bytes.
		ID = pdfDoc.reader.userPassword;
		IDBytes = PdfString.toBytes(ID);
		o = (PdfString)pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("")));
		ownerPassword = PdfString.toBytes(o.getString());	
		u = (PdfString)pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("")));
		userPassword = PdfString.toBytes(u.getString());

		oe = (PdfString)pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName(TtcReader.decryptString(""))));
		// These two entries are optional, so their byte arrays stay null when the entry is absent.
		if (PdfNull.isNull(oe) == false) {
			oeBytes = PdfString.toBytes(oe.getString());
		}

		ue = (PdfString)pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName(PdfSignature.decodeString(""))));
		if (PdfNull.isNull(ue) == false) {
			ueBytes = PdfString.toBytes(ue.getString());
		}
		
		// The permission value may resolve as either integer type; any other type leaves p
		// unchanged.
		PdfObject ueObj = pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("")));
		if (ueObj instanceof PdfInteger) {
			p = ((PdfInteger)ueObj).getInt();
		} else if (ueObj instanceof PdfLong){
			p = ((PdfLong)ueObj).getInt();
		}

		r = ((PdfInteger)pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("")))).getInt();

		PdfObject lengthObj = pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("Length")));
		// A missing Length entry defaults to 40 before the cast.
		if (lengthObj == null) {
			lengthObj = new PdfInteger(40);
		}
	    length = ((PdfInteger)lengthObj).getInt();

		PdfObject encryptMetaTest = pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("EncryptMetadata")));
		// Metadata counts as encrypted unless EncryptMetadata is present, in which case its
		// boolean is used as it is.
		isMetaDataEncrypted = new PdfBoolean(true);
		if (encryptMetaTest!=null) {
			isMetaDataEncrypted = (PdfBoolean)encryptMetaTest;
		}

		stmFName = (PdfName) pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("")));
		strFName = (PdfName) pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("StrF")));
		cfDict = (PdfDict)pdfDoc.reader.resolveObject(pdfDoc.encryptDict.getValue(new PdfName("")));
		// cfDict must be resolved first, because both filter dictionaries are looked up in it by
		// the names read just above.
		cfForStm = (PdfDict)pdfDoc.reader.resolveObject(cfDict.getValue(stmFName));
		cfForStr = (PdfDict)pdfDoc.reader.resolveObject(cfDict.getValue(strFName));

		PdfObject cfLengthObj = pdfDoc.reader.resolveObject(cfForStm.getValue(new PdfName("Length")));
		// The stream filter's Length wins over the handler's. With a handler Length of 128 and a
		// filter Length of 16, both fields become 16; a filter with no Length keeps 128.
		cfmStmLength = cfLengthObj == null ? length : ((PdfInteger)cfLengthObj).getInt();
		length = cfmStmLength;//override security handler length value;
		cfmStmAuthEventObj = (PdfName)pdfDoc.reader.resolveObject(cfForStm.getValue(new PdfName("AuthEvent")));
		cfmName = (PdfName)pdfDoc.reader.resolveObject(cfForStm.getValue(new PdfName("")));

		// A filter with no method name leaves both AES flags false.
		if (cfmName != null) {
			String cfm = cfmName.getString();
			if (cfm.equals(TtcReader.decryptString(""))) {
				isAES_128Bit = true;
			} else if (cfm.equals(PdfSignature.decodeString(""))) {
				isAES_256Bit = true;
			}
		}
	}
}
