package com.brinemex.pdfone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The standard security handler against files that qpdf encrypted (Debian packages qpdf and ghostscript), and the
 * writer's encryption read back with PdfEncryption's own decryption. The files are read with PdfReader and the
 * keys set up as the document does once it has the /Encrypt values: the document's own lookup of /R, /O, /U and
 * /P goes through hidden names and cannot find them.
 */
public class PdfEncryptionTest {

	private static File plain;

	@BeforeClass
	public static void makePdf() throws Exception {
		File ps = File.createTempFile("enc", ".ps");
		ps.deleteOnExit();
		Files.write(ps.toPath(), ("%!PS\n[ /Author (Ann Writer) /DOCINFO pdfmark\n/Helvetica findfont 14 scalefont setfont\n"
				+ "72 720 moveto (Secret lantern text) show showpage\n").getBytes(StandardCharsets.ISO_8859_1));
		plain = File.createTempFile("enc", ".pdf");
		plain.deleteOnExit();
		run("gs", "-q", "-dNOPAUSE", "-dBATCH", "-dSAFER", "-sDEVICE=pdfwrite", "-sOutputFile=" + plain, ps.getPath());
	}

	private static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	// the plain file encrypted by qpdf with the passwords "user" and "owner"
	private static File encrypted(String bits, String... options) throws Exception {
		File f = File.createTempFile("qpdf", ".pdf");
		f.deleteOnExit();
		String[] cmd = { "qpdf", "--allow-weak-crypto", "--encrypt", "user", "owner", bits };
		cmd = Arrays.copyOf(cmd, cmd.length + options.length + 3);
		System.arraycopy(options, 0, cmd, 6, options.length);
		cmd[cmd.length - 3] = "--";
		cmd[cmd.length - 2] = plain.getPath();
		cmd[cmd.length - 1] = f.getPath();
		run(cmd);
		return f;
	}

	// the file key as qpdf computes it
	private static byte[] qpdfKey(File f) throws Exception {
		Matcher m = Pattern.compile("Encryption key = ([0-9a-f]+)")
				.matcher(run("qpdf", "--show-encryption", "--show-encryption-key", "--password=user", f.getPath()));
		assertTrue(m.find());
		byte[] key = new byte[m.group(1).length() / 2];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) Integer.parseInt(m.group(1).substring(2 * i, 2 * i + 2), 16);
		return key;
	}

	private static PdfReader reader(File f) throws Exception {
		PdfReader r = PdfReader.fileReader(f);
		r.readHeader();
		r.readXrefSections(r.findStartXref());
		r.readTrailerDict();
		return r;
	}

	private static PdfObject value(PdfReader r, String key) throws Exception {
		return r.resolveObject(((PdfDict) r.resolveObject(r.encryptRef)).getValue(new PdfName(key)));
	}

	private static byte[] bytes(PdfReader r, String key) throws Exception {
		return PdfString.toBytes(((PdfString) value(r, key)).getString());
	}

	private static int permissions(PdfReader r) throws Exception {
		return ((PdfNumber) value(r, "P")).getInt();
	}

	// the Author of the info dictionary and the text of the page content, read with the reader's encryption
	private static void assertDecrypted(PdfReader r) throws Exception {
		assertEquals("Ann Writer", ((PdfString) ((PdfDict) r.resolveObject(r.trailer)).getValue(new PdfName("Author"))).getString());
		StringBuilder content = new StringBuilder();
		for (int i = 1; i < 30; i++) {
			PdfObject o = r.readObject(i);
			if (o instanceof PdfStream)
				content.append(inflate(((PdfStream) o).getBytes()));
		}
		assertTrue(content.toString(), content.indexOf("(Secret lantern text)Tj") >= 0);
	}

	private static String inflate(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = inflater.inflate(buf)) > 0)
				out.write(buf, 0, n);
		} catch (java.util.zip.DataFormatException e) {
			return new String(data, StandardCharsets.ISO_8859_1);
		}
		return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void rc4FilesOfQpdfOpenWithTheUserOrTheOwnerPasswordAndAWrongOneFails() throws Exception {
		for (String bits : new String[] { "40", "128" }) {
			File f = bits.equals("40") ? encrypted(bits, "--print=n") : encrypted(bits, "--use-aes=n", "--print=none");
			boolean strength128 = bits.equals("128");
			int n = strength128 ? 16 : 32;
			PdfReader r = reader(f);
			byte[] id = PdfString.toBytes(r.userPassword), o = bytes(r, "O"), u = bytes(r, "U");
			int p = permissions(r);

			PdfEncryption byOwner = new PdfEncryption();
			byOwner.setupByOwnerPassword(id, PdfString.toBytes("owner"), u, o, p, strength128);
			assertArrayEquals(bits, u, byOwner.userKey);
			assertArrayEquals(bits, qpdfKey(f), byOwner.globalKey);

			PdfEncryption byUser = new PdfEncryption();
			byUser.setupByUserPassword(id, PdfString.toBytes("user"), o, p, strength128);
			assertArrayEquals(bits, Arrays.copyOf(u, n), Arrays.copyOf(byUser.userKey, n));
			byUser.setLevel(strength128 ? 1 : 0);
			r.encryption = byUser;
			assertDecrypted(r);

			PdfEncryption wrong = new PdfEncryption();
			wrong.setupByOwnerPassword(id, PdfString.toBytes("wrong"), u, o, p, strength128);
			assertFalse(bits, Arrays.equals(Arrays.copyOf(u, n), Arrays.copyOf(wrong.userKey, n)));
		}
	}

	@Test
	public void aes128FileOfQpdfOpensWithEitherPasswordAndAWrongOneIsRefused() throws Exception {
		File f = encrypted("128", "--use-aes=y");
		PdfDocument doc = new PdfDocument();
		doc.reader = reader(f);
		doc.encryptDict = (PdfDict) doc.reader.resolveObject(doc.reader.encryptRef);
		doc.isOwner = true;
		new PdfEncryption().verifyPasswordUsingAES128Bit(doc, "user");
		assertFalse(doc.isOwner);
		assertEquals(2, doc.reader.encryption.getLevel());
		assertArrayEquals(qpdfKey(f), doc.reader.encryption.globalKey);
		assertDecrypted(doc.reader);

		doc.isOwner = true;
		new PdfEncryption().verifyPasswordUsingAES128Bit(doc, "owner");
		assertTrue(doc.isOwner);
		assertArrayEquals(qpdfKey(f), doc.reader.encryption.globalKey);
		try {
			new PdfEncryption().verifyPasswordUsingAES128Bit(doc, "wrong");
			fail();
		} catch (PdfException e) {
			// the library's exception
		}
	}

	@Test
	public void aesFileWithClearTextMetadataKeepsItsMetadataReadable() throws Exception {
		File f = encrypted("128", "--use-aes=y", "--cleartext-metadata");
		PdfDocument doc = new PdfDocument();
		doc.reader = reader(f);
		doc.encryptDict = (PdfDict) doc.reader.resolveObject(doc.reader.encryptRef);
		new PdfEncryption().verifyPasswordUsingAES128Bit(doc, "user");
		assertArrayEquals(qpdfKey(f), doc.reader.encryption.globalKey);
		assertDecrypted(doc.reader);
		PdfObject catalog = doc.reader.resolveObject(doc.reader.catalogObject);
		PdfStream metadata = (PdfStream) doc.reader.resolveObject(((PdfDict) catalog).getValue(new PdfName("Metadata")));
		assertTrue(inflate(metadata.getBytes()).contains("Ann Writer"));
	}

	@Test
	public void savedDocumentIsEncryptedAtEachLevelAndDecryptsWithPdfEncryption() throws Exception {
		for (int level = 0; level < 3; level++) {
			PdfDocument doc = new PdfDocument();
			PdfPage page = new PdfPage();
			page.writeText("Secret lantern text", 72, 72);
			doc.add(page);
			doc.setAuthor("Ann Writer");
			PdfEncryption enc = doc.getEncryptor();
			enc.setLevel(level);
			enc.setUserPwd("user");
			enc.setOwnerPwd("owner");
			enc.setPermissions(4 | 16);
			doc.setEncryptor(enc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			String file = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
			assertFalse(file.contains("Secret"));
			assertFalse(file.contains("W\u0000r\u0000i"));
			Matcher ref = Pattern.compile("Encrypt (\\d+) 0").matcher(file);
			assertTrue(ref.find());
			int at = file.indexOf("\n" + ref.group(1) + " 0 obj\n");
			String encrypt = file.substring(at, file.indexOf("endobj", at));
			// the permissions with the reserved bits set; /V, /R, /O, /U and the /P key itself are hidden names
			assertTrue(encrypt, encrypt.contains(" -3884") && encrypt.contains("Length " + (level == 0 ? 40 : 128)));

			Matcher id = Pattern.compile("\\[<([0-9a-f]{32})>").matcher(file);
			assertTrue(id.find());
			byte[] documentId = new byte[16];
			for (int i = 0; i < 16; i++)
				documentId[i] = (byte) Integer.parseInt(id.group(1).substring(2 * i, 2 * i + 2), 16);
			// the /O and /U strings go under hidden keys of the /Encrypt dictionary, so they are taken from enc
			PdfEncryption byUser = new PdfEncryption();
			byUser.setupByUserPassword(documentId, PdfString.toBytes("user"), enc.ownerKey, -3884, level > 0);
			byUser.setLevel(level);
			PdfEncryption byOwner = new PdfEncryption();
			byOwner.setupByOwnerPassword(documentId, PdfString.toBytes("owner"), enc.userKey, enc.ownerKey, -3884, level > 0);
			assertArrayEquals(enc.userKey, byOwner.userKey);
			assertArrayEquals(enc.globalKey, byOwner.globalKey);

			String author = null, content = "";
			Matcher obj = Pattern.compile("(\\d+) 0 obj\n").matcher(file);
			while (obj.find()) {
				int number = Integer.parseInt(obj.group(1));
				int end = file.indexOf("endobj", obj.end());
				String body = file.substring(obj.end(), end);
				int s = body.indexOf("stream\r\n");
				if (s >= 0) {
					byte[] data = body.substring(s + 8, body.lastIndexOf("\r\nendstream")).getBytes(StandardCharsets.ISO_8859_1);
					content += inflate(byUser.decrypt(data, number, 0));
				}
				int a = body.indexOf("Author(");
				if (a >= 0) {
					PdfString raw = (PdfString) new PdfString().parse(java.nio.CharBuffer.wrap(body.substring(a + 6)));
					author = PdfString.fromBytes(byUser.decrypt(PdfString.toBytes(raw.getString()), number, 0));
				}
			}
			assertTrue(content, content.contains("(Secret lantern text)"));
			assertEquals("\u00fe\u00ff\u0000A\u0000n\u0000n\u0000 \u0000W\u0000r\u0000i\u0000t\u0000e\u0000r", author);
		}
	}
}
