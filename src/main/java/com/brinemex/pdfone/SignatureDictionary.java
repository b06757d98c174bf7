/*
 * Builds and writes a signature dictionary. set fills the entries from the PdfSignature, takes the
 * next object number from the document and links the signature form field to this dictionary.
 * write then emits the entries plus room for Contents and ByteRange, and records offsets in the
 * signature for later patching. set must run before write so that the entries and object number
 * exist.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

class SignatureDictionary extends PdfDict {

    private PdfSignature signature;

    protected synchronized void set(PdfProDocument document) throws IOException, PdfException {
        SignatureDictionary signatureDictionary;
        setValue(new PdfName("Type"), new PdfName(""));
        setValue(new PdfName("Filter"), new PdfName("Adobe.PPKLite"));
        setValue(new PdfName("SubFilter"), new PdfName("adbe.pkcs7.sha1"));
        setValue(new PdfName("Name"), new PdfString(signature.fileBaseName));
        setValue(new PdfName("Reason"), new PdfString(signature.reason));
        setValue(new PdfName("Location"), new PdfString(signature.location));
        setValue(new PdfName("ContactInfo"), new PdfString(signature.contactInfo));
        // Uses the signature's timestamp when present, and otherwise the current time, formatted
        // as a date literal.
        if(signature.timeStamp != null) {
            signatureDictionary = this;
            signatureDictionary.setValue(new PdfName(""), new PdfString(PdfDateUtil.formatDateLiteral(signature.timeStamp)));
        } else {
            signatureDictionary = this;
            signatureDictionary.setValue(new PdfName(""), new PdfString(PdfDateUtil.currentDateLiteral()));
        }
        // objectRun is post-incremented, so each call claims a new object number; the field
        // dictionary then refers to this object by that number.
        signatureDictionary.setObjectNumber(document.objectRun++);
        signature.formField.fieldDict.setValue(new PdfName(""), new PdfIndirectReference(signatureDictionary.objNumber, signatureDictionary.genNumber));
    }   

    protected int write(PdfWriter writer) throws IOException {
        DataOutputStream dataOutputStream = writer.getDataOutputStream();
        int len = 0;
        len += 2;
        dataOutputStream.writeBytes("<<");
        PdfName pdfName;
        // len counts the bytes written, with each key written before its value.
        for (Iterator iterator = entries.keySet().iterator(); iterator.hasNext(); len += ((PdfObject)entries.get(pdfName)).write(writer)){
            pdfName = (PdfName) iterator.next();
            len += pdfName.write(writer);
        }
        len += (new PdfName("Contents")).write(writer);
        signature.contentsStart = len;
        len = (int)(len + signature.signatureSize);
        signature.contentsEnd = len;               
        len += (new PdfName("ByteRange")).write(writer);
        signature.estimatedLength = len;
        // cc is the digit count of the projected file size, and the placeholder is 10 bytes plus
        // four such numbers. For example, a 7-digit size gives 10 + 28 = 38 bytes.
        int cc = String.valueOf(signature.document.bytesWritten + len + signature.signatureSize).length();
        signature.placeholderSize = 10 + cc * 4;
        byte dummy[] = new byte[signature.placeholderSize];
        // Only the bytes before the last one become spaces; the last byte stays zero.
        Arrays.fill(dummy, 0, dummy.length - 1, (byte) ' ');
        dataOutputStream.write(dummy);
        len += dummy.length;
        len += 2;
        dataOutputStream.writeBytes(">>");
        // These three values, first recorded as forward offsets, are turned into distances
        // measured back from the end of the dictionary.
        signature.estimatedLength = len - signature.estimatedLength;
        signature.contentsStart = len - signature.contentsStart;
        signature.contentsEnd = len - signature.contentsEnd;
        return len;
    }

    public SignatureDictionary(PdfSignature pdfsignature, Map map) {
        super(map);
        signature = pdfsignature;
    }
}
