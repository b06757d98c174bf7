/*
 * Implements the RC4 and AES key handling of PDF's standard security handler. For a new file,
 * setupAllKeys creates the document ID, then /O, then the file key from /O, then /U. For a read
 * file, setupByUserPassword, setupByOwnerPassword or verifyPasswordUsingAES128Bit derive the same
 * file key from the file's own /O, /P and /ID. encrypt and decrypt then make a key for each object
 * from the file key, so revision, documentID and globalKey must be set first. level alone decides
 * whether AES or RC4 is used.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard security handler of PDF: passwords, permissions and the keys that strings and streams are encrypted
 * with. Level 0 is RC4 with a 40-bit key (revision 2), level 1 RC4 with a 128-bit key (revision 3), level 2 AES with
 * a 128-bit key (revision 4, crypt filter AESV2).
 */
public class PdfEncryption {

	/** The 32 bytes that pad a password, from the PDF specification. */
	static byte[] paddingStr = {
		(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
		(byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
		(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };

	/** Appended to the object key of AES ("sAlT"). */
	private static final byte[] AES_SALT = { 0x73, 0x41, 0x6C, 0x54 };

	/**
	 * One shared generator, used for document IDs, AES initialization vectors and the random tail
	 * of /U.
	 */
	private static final SecureRandom random = new SecureRandom();

	/** The /U entry, the /O entry and the key of the file. */
	byte[] userKey, ownerKey, globalKey;

	/** The AES helper of a file read with AES-128; it holds the password that opened it. */
	PdfEncryptionHandler decryptAES128bit;

	/** The first string of the file's /ID. */
	byte[] documentID;

	/**
	 * Not changed by setupAllKeys, so setLevel must be called for AES output;
	 * verifyPasswordUsingAES128Bit sets it to 2.
	 */
	private int level;
	private String userPwd = "";
	private String ownerPwd = "";
	/** All permissions granted: every bit set but the two lowest. */
	private int permissions = -4;
	/**
	 * 2 gives a 5-byte file key and a single RC4 pass. 3 and 4 give 16 bytes, 50 MD5 rounds and 20
	 * RC4 passes.
	 */
	private int revision = 2;
	/** False when the file's /EncryptMetadata is false: its metadata stream is not encrypted. */
	boolean encryptMetadata = true;

	public PdfEncryption() {
	}

	/**
	 * Returns the level: 0 RC4 40-bit, 1 RC4 128-bit, 2 AES 128-bit.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sets the level: 0 RC4 40-bit, 1 RC4 128-bit, 2 AES 128-bit.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd == null ? "" : userPwd;
	}

	public String getOwnerPwd() {
		return ownerPwd;
	}

	public void setOwnerPwd(String ownerPwd) {
		this.ownerPwd = ownerPwd == null ? "" : ownerPwd;
	}

	/**
	 * Returns the /P value: the permission bits of the PDF specification.
	 */
	public int getPermissions() {
		return permissions;
	}

	/**
	 * Sets the permissions: the bits of the /P entry of the PDF specification (4 print, 8 modify, 16 copy, 32 annotate,
	 * 256 fill in forms, 512 extract for accessibility, 1024 assemble, 2048 print in high quality). The bits that the
	 * specification reserves are set for you.
	 */
	public void setPermissions(int permissions) {
		// The reserved bits are forced on and the two lowest off. Example: 4 (print only) becomes
		// 0xFFFFF0C4, which is -3900.
		this.permissions = (permissions | 0xFFFFF0C0) & ~3;
	}

	/**
	 * Makes a new document ID: 16 bytes of MD5 over the time and random bytes.
	 */
	static byte[] createDocumentId() {
		MessageDigest md5 = md5();
		// Random bytes make the ID differ even when two IDs are made in the same instant.
		byte[] seed = new byte[16];
		random.nextBytes(seed);
		md5.update(seed);
		md5.update(Long.toString(System.currentTimeMillis() + System.nanoTime()).getBytes());
		return md5.digest();
	}

	/**
	 * Returns the two strings of the /ID entry, both the document ID.
	 */
	List getFileID() {
		// Made lazily, so a file without an ID still gets one on writing; every later call returns
		// the same ID.
		if (documentID == null)
			documentID = createDocumentId();
		List id = new ArrayList();
		// Both strings hold the same bytes; the second flag is presumably passed to mark the
		// string for hex output.
		id.add(new PdfString(PdfString.fromBytes(documentID), true));
		id.add(new PdfString(PdfString.fromBytes(documentID), true));
		return id;
	}

	/**
	 * Returns the password cut or padded to 32 bytes with the padding string.
	 */
	byte[] padPassword(byte[] password) {
		// Short passwords are filled from the start of the padding string. Example: a 5-byte
		// password is followed by its first 27 bytes.
		byte[] padded = new byte[32];
		if (password == null)
			password = new byte[0];
		// Bytes past 32 are dropped.
		int n = Math.min(password.length, 32);
		System.arraycopy(password, 0, padded, 0, n);
		System.arraycopy(paddingStr, 0, padded, n, 32 - n);
		return padded;
	}

	/**
	 * Sets up a new document ID and the /O, /U entries and key for RC4 (revision 3 with 128 bits, else revision 2).
	 */
	void setupAllKeys(byte[] userPassword, byte[] ownerPassword, int permissions, boolean strength128Bits) {
		// 128 bits selects revision 3, otherwise revision 2.
		setupAllKeys(userPassword, ownerPassword, permissions, strength128Bits ? 3 : 2);
	}

	/**
	 * Sets up a new document ID and the /O, /U entries and key for AES-128 (revision 4).
	 */
	void setupAllKeysForAES128Bit(byte[] userPassword, byte[] ownerPassword, int permissions, boolean strength128Bits) {
		// Always revision 4; the boolean argument has no effect on the revision.
		setupAllKeys(userPassword, ownerPassword, permissions, 4);
	}

	private void setupAllKeys(byte[] userPassword, byte[] ownerPassword, int permissions, int revision) {
		// With no owner password, the user password is used as both.
		if (ownerPassword == null || ownerPassword.length == 0)
			ownerPassword = userPassword;
		this.revision = revision;
		this.permissions = permissions;
		encryptMetadata = true;
		// The ID must exist before the file key and /U are computed, since both hash it.
		documentID = createDocumentId();
		// /O is made first because the file key below hashes it.
		ownerKey = computeOwnerKey(padPassword(userPassword), padPassword(ownerPassword));
		// The file key is built from the raw user password; setupGlobalKey pads it.
		setupGlobalKey(userPassword, ownerKey, permissions);
		// /U last, as it is encrypted with the file key.
		userKey = computeUserKey();
	}

	/**
	 * Sets up the key from a user password and the file's /O entry, and computes the /U entry it gives.
	 */
	void setupByUserPassword(byte[] documentID, byte[] userPassword, byte[] ownerKey, int permissions,
			boolean strength128Bits) {
		// Only revisions 2 and 3 are chosen here; AES files go through
		// verifyPasswordUsingAES128Bit.
		revision = strength128Bits ? 3 : 2;
		this.documentID = documentID;
		this.ownerKey = ownerKey;
		this.permissions = permissions;
		setupGlobalKey(userPassword, ownerKey, permissions);
		userKey = computeUserKey();
	}

	/**
	 * Sets up the key from an owner password: the user password is recovered from the /O entry (algorithm 7). When
	 * the /U entry it gives matches the file's, userKey is the file's /U entry.
	 */
	void setupByOwnerPassword(byte[] documentID, byte[] ownerPassword, byte[] userKey, byte[] ownerKey,
			int permissions, boolean strength128Bits) {
		revision = strength128Bits ? 3 : 2;
		// The password comes back already padded to 32 bytes, and padding it again leaves it
		// unchanged.
		byte[] userPassword = userPasswordFromOwner(ownerPassword, ownerKey);
		setupByUserPassword(documentID, userPassword, ownerKey, permissions, strength128Bits);
		// For revision 3 the computed /U has a random tail, so only its first 16 bytes can match.
		// Copying the file's entry keeps /U exact.
		if (prefixMatches(userKey, this.userKey))
			this.userKey = (byte[]) userKey.clone();
	}

	/**
	 * Checks a password against the /Encrypt dictionary of a file encrypted with AES-128 (revision 4), first as the
	 * user password, then as the owner password, and makes this the reader's encryption.
	 */
	void verifyPasswordUsingAES128Bit(PdfStdDocument doc, String password) throws IOException, PdfException {
		// Everything is read from the file's /Encrypt dictionary through the reader, which
		// resolves indirect values.
		PdfReader reader = doc.reader;
		PdfDict dict = doc.encryptDict;
		byte[] o = PdfString.toBytes(((PdfString) reader.resolveObject(dict.getValue(new PdfName("O")))).getString());
		byte[] u = PdfString.toBytes(((PdfString) reader.resolveObject(dict.getValue(new PdfName("U")))).getString());
		int p = ((PdfNumber) reader.resolveObject(dict.getValue(new PdfName("P")))).getInt();
		PdfObject meta = reader.resolveObject(dict.getValue(new PdfName("EncryptMetadata")));
		byte[] id = PdfString.toBytes(reader.userPassword == null ? "" : reader.userPassword);
		byte[] pwd = PdfString.toBytes(password);
		revision = 4;
		// A missing /EncryptMetadata counts as true. It must be set before setupGlobalKey, which
		// hashes four FF bytes when it is false in revision 4.
		encryptMetadata = !(meta instanceof PdfBoolean) || ((PdfBoolean) meta).getBooleanValue();
		documentID = id;
		ownerKey = o;
		permissions = p;
		// First attempt: the password taken as the user password.
		setupGlobalKey(pwd, o, p);
		userKey = computeUserKey();
		// A match with the user password clears the owner flag.
		if (prefixMatches(u, userKey)) {
			doc.isOwner = false;
		} else {
			// Second attempt: the password taken as the owner password, which recovers the padded
			// user password from /O.
			setupGlobalKey(userPasswordFromOwner(pwd, o), o, p);
			userKey = computeUserKey();
			// Neither attempt matched, so the method stops here and the reader is not given this
			// encryption.
			if (!prefixMatches(u, userKey))
				throw new PdfException("The password is not correct");
		}
		// The file's /U replaces the computed one, whose last 16 bytes are random.
		userKey = u;
		level = 2;
		// The handler is made only after the key is final, since it takes this object.
		decryptAES128bit = new PdfEncryptionHandler(this);
		decryptAES128bit.passwordProvidedByUser = password;
		// From here on the reader decrypts with this object.
		reader.encryption = this;
	}

	/**
	 * Encrypts the bytes of a string or stream of the object with the given number and generation.
	 */
	byte[] encrypt(byte[] data, int objNumber, int genNumber) throws IOException {
		try {
			// The key depends on the object and generation, so each object is encrypted
			// differently.
			byte[] key = objectKey(objNumber, genNumber);
			// Any level but 2 uses RC4, which is its own inverse, so decrypt calls the same
			// function.
			if (level != 2)
				return rc4(key, data);
			// A fresh random IV for each call; it is stored in the first 16 bytes of the output.
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			// PKCS5 padding always adds 1 to 16 bytes. Example: 20 bytes of data give 32 bytes of
			// ciphertext and 48 bytes of output.
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] body = aes.doFinal(data);
			byte[] out = new byte[16 + body.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(body, 0, out, 16, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot encrypt: " + e);
		}
	}

	/**
	 * Decrypts the bytes of a string or stream of the object with the given number and generation.
	 */
	byte[] decrypt(byte[] data, int objNumber, int genNumber) throws PdfException {
		try {
			// Must match the key used to encrypt, which needs the same object number, generation
			// and level.
			byte[] key = objectKey(objNumber, genNumber);
			if (level != 2)
				return rc4(key, data);
			// Anything under 32 bytes cannot hold an IV plus one block, so it decrypts to nothing.
			if (data.length < 32)
				return new byte[0];
			Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are the IV.
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
			// Stray bytes past the last full block are dropped. Example: 50 bytes leave 34 after
			// the IV, of which 32 are decrypted.
			return aes.doFinal(data, 16, (data.length - 16) & ~15);
		} catch (GeneralSecurityException e) {
			throw new PdfBadFileException("Cannot decrypt object " + objNumber + ": " + e);
		}
	}

	/**
	 * Algorithm 1: the key of one object, from the file key, the object number and generation (and the salt of AES).
	 */
	private byte[] objectKey(int objNumber, int genNumber) {
		MessageDigest md5 = md5();
		// The file key must be set, or this fails on a null key.
		md5.update(globalKey);
		// The low three bytes of the object number and low two of the generation, lowest first.
		// Object 300 gives 2C 01 00, then 00 00.
		md5.update(new byte[] { (byte) objNumber, (byte) (objNumber >> 8), (byte) (objNumber >> 16),
				(byte) genNumber, (byte) (genNumber >> 8) });
		// The salt is added only when level is 2, so RC4 and AES keys differ for the same object.
		if (level == 2)
			md5.update(AES_SALT);
		byte[] digest = md5.digest();
		// The file key length plus 5, at most 16. A 5-byte key gives 10 bytes; a 16-byte key gives
		// 16.
		byte[] key = new byte[Math.min(globalKey.length + 5, 16)];
		System.arraycopy(digest, 0, key, 0, key.length);
		return key;
	}

	/**
	 * Algorithm 2: the file key from the user password, the /O entry, the permissions and the document ID.
	 */
	private void setupGlobalKey(byte[] userPassword, byte[] ownerKey, int permissions) {
		// Key length in bytes: 5 (40 bits) for revision 2, 16 (128 bits) otherwise.
		int n = revision == 2 ? 5 : 16;
		MessageDigest md5 = md5();
		md5.update(padPassword(userPassword));
		// At most 32 bytes of /O are hashed, even if the entry is longer.
		md5.update(ownerKey, 0, Math.min(ownerKey.length, 32));
		// Four bytes, lowest first. Example: -4 gives FC FF FF FF.
		md5.update(new byte[] { (byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16),
				(byte) (permissions >> 24) });
		// With no ID, the hash goes on without it.
		if (documentID != null)
			md5.update(documentID);
		if (revision >= 4 && !encryptMetadata)
			md5.update(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		byte[] digest = md5.digest();
		// digest() resets the hash, so each of the 50 rounds hashes only the first n bytes of the
		// digest before it.
		if (revision >= 3) {
			for (int i = 0; i < 50; i++) {
				md5.update(digest, 0, n);
				digest = md5.digest();
			}
		}
		// Revision 2 keeps the first 5 bytes and the others the first 16.
		globalKey = new byte[n];
		System.arraycopy(digest, 0, globalKey, 0, n);
	}

	/**
	 * Algorithm 3 steps a-d: the RC4 key made from the padded owner password.
	 */
	private byte[] ownerRC4Key(byte[] paddedOwner) {
		// Uses the same length rule as the file key.
		int n = revision == 2 ? 5 : 16;
		MessageDigest md5 = md5();
		// A one-shot hash of the padded owner password; revision 3 and above rehash the full
		// digest 50 more times.
		byte[] digest = md5.digest(paddedOwner);
		if (revision >= 3) {
			for (int i = 0; i < 50; i++)
				digest = md5.digest(digest);
		}
		byte[] key = new byte[n];
		System.arraycopy(digest, 0, key, 0, n);
		return key;
	}

	/**
	 * Algorithm 3: the /O entry.
	 */
	private byte[] computeOwnerKey(byte[] paddedUser, byte[] paddedOwner) {
		// The padded user password is encrypted with the owner key to form /O.
		byte[] key = ownerRC4Key(paddedOwner);
		byte[] o = rc4(key, paddedUser);
		// Revision 3 and above make 19 more passes, each with every key byte XORed with 1 to 19.
		if (revision >= 3) {
			for (int i = 1; i <= 19; i++)
				o = rc4(xor(key, i), o);
		}
		return o;
	}

	/**
	 * Algorithm 7 steps a-b: the padded user password that the /O entry holds under the owner password.
	 */
	private byte[] userPasswordFromOwner(byte[] ownerPassword, byte[] ownerKey) {
		// Rebuilds the same RC4 key that computeOwnerKey used.
		byte[] key = ownerRC4Key(padPassword(ownerPassword));
		byte[] user = (byte[]) ownerKey.clone();
		// One RC4 pass undoes one, since RC4 is symmetric.
		if (revision == 2)
			return rc4(key, user);
		// Runs the passes in reverse, 19 down to 0. XOR with 0 leaves the plain key, which undoes
		// computeOwnerKey's first pass.
		for (int i = 19; i >= 0; i--)
			user = rc4(xor(key, i), user);
		return user;
	}

	/**
	 * Algorithms 4 and 5: the /U entry from the file key.
	 */
	private byte[] computeUserKey() {
		// Revision 2 encrypts the 32-byte padding string, so all 32 bytes of /U are fixed.
		if (revision == 2)
			return rc4(globalKey, paddingStr);
		MessageDigest md5 = md5();
		md5.update(paddingStr);
		if (documentID != null)
			md5.update(documentID);
		// The 16-byte hash of the padding string and the ID is encrypted, then 19 more passes
		// follow with XORed keys.
		byte[] u = rc4(globalKey, md5.digest());
		for (int i = 1; i <= 19; i++)
			u = rc4(xor(globalKey, i), u);
		// /U is 32 bytes long, but only the first 16 carry the result.
		byte[] full = new byte[32];
		System.arraycopy(u, 0, full, 0, 16);
		// u is reused to hold 16 random bytes for the tail, so two calls give different entries;
		// hence prefixMatches.
		random.nextBytes(u);
		System.arraycopy(u, 0, full, 16, 16);
		return full;
	}

	/**
	 * Compares the bytes of two /U entries that count: all 32 in revision 2, the first 16 after.
	 */
	private boolean prefixMatches(byte[] a, byte[] b) {
		// Revision 2 compares all 32 bytes; later revisions compare 16, since the tail is random.
		int n = revision == 2 ? 32 : 16;
		if (a == null || b == null || a.length < n || b.length < n)
			return false;
		for (int i = 0; i < n; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	/**
	 * Each key byte is XORed with the value; values 0 to 19 change only the low bits.
	 */
	private static byte[] xor(byte[] key, int value) {
		byte[] k = new byte[key.length];
		for (int i = 0; i < k.length; i++)
			k[i] = (byte) (key[i] ^ value);
		return k;
	}

	private static byte[] rc4(byte[] key, byte[] data) {
		try {
			// The JCE name for RC4; it is not present on every runtime, which is why its absence
			// is turned into an unchecked exception.
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
			return rc4.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("RC4 is not available: " + e);
		}
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available: " + e);
		}
	}
}
