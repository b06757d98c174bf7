/*
 * Signs a PDF with a key and certificate chain loaded from a key-store file, and sets up the
 * signature form field that holds the result. The constructor loads the key store at once, so a
 * missing file or a wrong password fails right away. attachTo must then be called with the target
 * document to check the page and add the field. Before buildPlaceholder is called,
 * placeholderSize, contentsStart, contentsEnd and documentLength must already be set.
 * createSignature digests the bytes it is given, wraps the digest in CMS signed data and returns
 * it as fixed-width hex text.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PdfSignature {
	String pfxFileName;
	String pfxPassword;
	private PrivateKey privateKey;
	String reason;
	String location;
	String contactInfo;
	Date timeStamp;
	/**
	 * Holds the key-store file's name up to its first dot, filled in by loadKeyStore.
	 */
	String fileBaseName = "";
	String fieldName;
	Color backgroundColor;
	int pageNum;
	PdfFormSignatureField formField;
	PdfFont font;
	PdfAppearanceStream fieldAppearanceStream;
	PdfRect fieldRect;
	SignatureDictionary context;
	PdfDocument document;
	/**
	 * Byte width of the space-padded block built by buildPlaceholder; it must fit the bracketed
	 * byte-range text plus both brackets.
	 */
	int placeholderSize;
	long documentLength;
	long contentsStart;
	long contentsEnd;
	/**
	 * Width reserved for the hex signature, set from the key-store file size in loadKeyStore.
	 */
	long signatureSize;
	long estimatedLength;
	private Certificate[] certificateChain;
	private File pfxFile;

	public void setPFXFileName(String PFXFileName) {
		this.pfxFileName = PFXFileName;
	}

	public void setBackgroundcolor(Color aColor) {
		backgroundColor = aColor;
	}

	private void loadKeyStore() throws PdfException {
		// Reads the key-store file named by pfxFileName using pfxPassword, keeping the first
		// alias's private key and certificate chain; any load failure is rethrown as a
		// PdfException carrying the cause's message.
		pfxFile = new File(pfxFileName);
		if (!pfxFile.exists())
			throw new PdfException(PdfMessages.getString(PdfPagePresentation.decodeString("")));
		fileBaseName = pfxFile.getName();
		// Cuts at the first dot, so "my.cert.pfx" gives "my".
		int index = fileBaseName.indexOf('.');
		if (index != -1)
			fileBaseName = fileBaseName.substring(0, index);

		// Sizes the output from the file length: a 3000-byte file gives 12002, so encodeHex later
		// gets 12000, pads the CMS bytes into 6000 bytes and emits 12000 hex characters.
		signatureSize = pfxFile.length() * 4 + 2;
		try {

			InputStream pfx = new BufferedInputStream(new FileInputStream(pfxFile));
			// Security.addProvider only adds the provider once; later calls return -1 and change
			// nothing.
			Security.addProvider(new BouncyCastleProvider());
			KeyStore store = KeyStore.getInstance(LoggerFactory.h(""));
			store.load(pfx, pfxPassword.toCharArray());
			// Only the first alias is used, even if the store holds several.
			String aliase = (String) store.aliases().nextElement();
			privateKey = (PrivateKey) store.getKey(aliase, pfxPassword.toCharArray());
			certificateChain = store.getCertificateChain(aliase);
			pfx.close();

		} catch (Exception e) {
			throw new PdfException(PdfMessages.getString(PdfPagePresentation.decodeString("")) + e.getMessage());
		}
	}

	/**
	 * Reads the stream to its end in 10240-byte chunks and returns the digest of every byte read,
	 * leaving the stream used up.
	 */
	private byte[] computeDigest(BufferedInputStream is) throws IOException {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(LoggerFactory.h(""));

		} catch (NoSuchAlgorithmException e1) {
		}
		byte[] buf = new byte[10240];
		int read;
		while ((read = is.read(buf)) != -1) {
			messageDigest.update(buf, 0, read);
		}
		return messageDigest.digest();
	}

	public void setPFXPassword(String PFXPassword) {
		this.pfxPassword = PFXPassword;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	private PdfFormSignatureField createFormField() throws PdfException, IOException {
		PdfFormSignatureField field = null;
		// With no name given, picks a random suffix from 0 to 998 and retries until no existing
		// field in the document has that name.
		if (fieldName == null || fieldName.equals("")) {
			Random random = new Random();
			List fields = null;
			do {
				fieldName = PdfPagePresentation.decodeString("") + random.nextInt(999);
				fields = document.getAllFormFields(fieldName);
			} while (fields.isEmpty() != true);
			field = new PdfFormSignatureField(fieldRect, fieldName);
			field.setFlags(4);
			document.addFormField(field, pageNum);

		} else {
			field = new PdfFormSignatureField(fieldRect, fieldName);
			field.setFlags(4);
			document.addFormField(field, pageNum);
		}

		if (this.fieldAppearanceStream != null)
			field.setNormalAppearance(this.fieldAppearanceStream);
		if (backgroundColor != null)
			field.setBackgroundColor(this.backgroundColor);
		if (font != null)
			field.setFont(this.font);

		// Links the field back to this signature so the field can reach its data.
		field.signature = this;
		return field;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public PdfSignature(String PFXFileName, String PFXPassword, String reason, String location, String contactInfo,
			int pageNum) throws PdfException {
		context = new SignatureDictionary(this, new HashMap<>());
		this.pfxFileName = PFXFileName;
		this.pfxPassword = PFXPassword;
		this.reason = reason;
		this.location = location;
		this.contactInfo = contactInfo;
		this.pageNum = pageNum;
		fieldRect = new PdfRect(0.0, 0.0, 0.0, 0.0);
		loadKeyStore();
	}

	/**
	 * Builds a block of placeholderSize spaces holding '[', then 0, contentsStart, contentsEnd and
	 * documentLength joined by separators, then ']'; if the text is 20 bytes, ']' lands at index
	 * 21 and the rest stays spaces.
	 */
	byte[] buildPlaceholder() {
		byte[] place = new byte[placeholderSize];
		Arrays.fill(place, (byte) 32);
		place[0] = (byte) '[';
		StringBuffer buf = new StringBuffer();
		buf.append(String.valueOf(0));
		buf.append(LoggerFactory.h(""));
		buf.append(String.valueOf(contentsStart));
		buf.append(PdfPagePresentation.decodeString(""));
		buf.append(String.valueOf(contentsEnd));
		buf.append(LoggerFactory.h(""));
		buf.append(String.valueOf(documentLength));
		byte[] bCopy = buf.toString().getBytes();
		// An index at or past placeholderSize here throws ArrayIndexOutOfBoundsException, so
		// placeholderSize must allow for the text and both brackets.
		place[bCopy.length + 1] = (byte) ']';
		System.arraycopy(bCopy, 0, place, 1, bCopy.length);
		return place;
	}

	/**
	 * Signs the digest of the stream rather than the raw bytes, using the first certificate in the
	 * chain as the signer and embedding the whole chain.
	 */
	byte[] createSignature(BufferedInputStream is) throws IOException, PdfException {
		byte[] signed = null;
		try {
			List<Certificate> chainList = Arrays.asList(certificateChain);
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			ContentSigner contentSigner = new JcaContentSignerBuilder(PdfPagePresentation.decodeString("")).setProvider("")
					.build(privateKey);
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
					.setProvider("").build()).build(contentSigner, (X509Certificate) chainList.get(0)));
			gen.addCertificates(new JcaCertStore(chainList));
			byte[] result = null;
			result = computeDigest(is);
			CMSTypedData cmsdata = new CMSProcessableByteArray(result);
			// Passing true stores the digest inside the signed data itself.
			CMSSignedData signd = gen.generate(cmsdata, true);
			signed = signd.getEncoded();
			// If the encoded CMS is longer than half of signatureSize - 2, the copy in encodeHex
			// throws, and the catch below rethrows it as a PdfException.
			return encodeHex(signed, (int) signatureSize - 2);

		} catch (Exception e) {
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")) + e.getMessage());
		}
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setTimeStamp(Date TimeStamp) {
		this.timeStamp = TimeStamp;
	}

	/**
	 * Counts as invisible only when both width and height are at most zero; the default zero
	 * rectangle, and any rect replaced by setFieldRect(null), is invisible.
	 */
	public boolean isInvisible() {
		if (fieldRect.width <= 0 && fieldRect.height <= 0)
			return true;
		else
			return false;
	}

	public void setFieldAppearanceStream(PdfAppearanceStream appearanceStream) {
		this.fieldAppearanceStream = appearanceStream;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setContactInfo(String ContactInfo) {
		this.contactInfo = ContactInfo;
	}

	public void setFieldRect(PdfRect rect) {
		// A null rectangle becomes an empty one, so fieldRect is never null.
		if (rect != null)
			this.fieldRect = rect;
		else
			this.fieldRect = new PdfRect(0.0, 0.0, 0.0, 0.0);
	}

	void attachTo(PdfDocument doc) throws PdfException, IOException {
		this.document = doc;
		// Accepts page numbers from 0 up to and including the page count.
		if (pageNum < 0 || pageNum > document.getPageCount()) {
			throw new PdfException(PdfMessages.getString(PdfPagePresentation.decodeString("")));
		}
		formField = createFormField();
	}

	/**
	 * Decodes an obfuscated string.
	 * 
	 * @param sDecNo the encoded string
	 * @return the decoded string
	 */
	public static String decodeString(String sDecNo) {
		// The result always has the same length as the input; positions are keyed from the end, so
		// the last character uses one key and the one before it uses the other.
		int iDeCode = 2 << 3;
		int iNoccc = 2 ^ 5;
		int sLen = sDecNo.length();
		char cArry[] = new char[sLen];
		int iKey = 5 << 3 ^ 5;
		// characters are decoded from the end, alternating between two keys
		for (int ii = cArry.length - 1; ii >= 0; ii--) {
			cArry[ii] = (char) (sDecNo.charAt(ii) ^ iKey);
			ii--;
			if (ii < 0) {
				break;
			}
			cArry[ii] = (char) (sDecNo.charAt(ii) ^ iNoccc);
		}
		sDecNo = new String(cArry);
		return sDecNo;
	}

	/**
	 * Copies the bytes into a zero-filled buffer of sz / 2 bytes, so unused space turns into
	 * trailing zero bytes, then writes two uppercase hex digits per byte, giving sz characters
	 * when sz is even.
	 */
	private byte[] encodeHex(byte[] bytes, int sz) throws IOException {
		byte[] res = new byte[sz / 2];
		System.arraycopy(bytes, 0, res, 0, bytes.length);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// to build up the hex string representation
		StringBuffer hexOutput = new StringBuffer();
		String hexRepresentationString = null;
		byte[] hexOutputByte = null;
		int iByte = 0;
		// iterate through the bytes
		while (iByte < res.length) {
			// Convert the byte to an int
			int x = res[iByte] & 0xFF;
			/* to convert int into hex representation */
			hexRepresentationString = Integer.toString(x, 16).toUpperCase();
			// single-digit values get a prefix
			if (hexRepresentationString.length() == 1) {
				hexOutput.append((LoggerFactory.h("")) + hexRepresentationString);
			} else {
				hexOutput.append(hexRepresentationString);
			}
			iByte++;
		}
		hexOutputByte = hexOutput.toString().getBytes();
		bos.write(hexOutputByte, 0, hexOutputByte.length);
		bos.flush();
		bos.close();
		return bos.toByteArray();
	}

	public void setFont(PdfFont font) {
		this.font = font;

	}

}
