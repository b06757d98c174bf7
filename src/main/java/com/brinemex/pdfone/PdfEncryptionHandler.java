/*
 * Reads and writes encrypted PDF content. openDocument loads the encryption dictionary and first
 * treats the password as the owner password. If that fails, it checks the same password as the
 * user password, clears doc.isOwner and throws PdfException when both fail. Each check rebuilds
 * the shared encryptionKey. encrypt and decrypt combine that key with an object and generation
 * number to form a per-object key. setupAllKeys must run before encrypt, because only it sets the
 * key for writing.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.io.IOException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PdfEncryptionHandler {
	/**
	 * Base key shared by encrypt, decrypt and both password checks; the checks overwrite it with
	 * XOR variants while they run.
	 */
	private byte[] encryptionKey;
	private Cipher encryptCipher;
	private Cipher decryptCipher;
	private static final String AES_ALGORITHM = "AES";
	private static final int AES_BLOCK_SIZE = 16;
	private static final String EMPTY_STRING = "";
	private byte[] passwordBytes;
	/**
	 * Set only after a password has been accepted by one of the two checks.
	 */
	protected String passwordProvidedByUser = "";
	private boolean initialized;
	private PdfEncryption encryption;
	private EncryptionParams dictionary;
	
	void openDocument(PdfStdDocument doc, String password) throws IOException, PdfException {
		boolean isUserPwordCorrect = false;
		registerCryptoProvider();
		dictionary = new EncryptionParams();
		dictionary.load(doc);
		isUserPwordCorrect = authenticatePassword(password);
		if (!isUserPwordCorrect) {
			// authenticatePassword has already restored passwordBytes and the key from the typed
			// password, so this checks it as the user password.
			isUserPwordCorrect = checkUserPassword();
			if (!isUserPwordCorrect)
				throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
			doc.isOwner = false;
		}
		passwordProvidedByUser = password;
		// Only the AES 128-bit case changes the level; other documents keep the level encryption
		// already had.
		if (dictionary.isAES_128Bit)
			encryption.setLevel(2);
		doc.reader.encryption = encryption;
	}
	
	public PdfEncryptionHandler(PdfEncryption enc) {
			this.encryption = enc;
	}
	
	protected byte[] encrypt(byte[] bytes, int objNumber, int objGen) throws PdfException {
		// prefix one block; it is consumed as the IV when decrypting
		byte[] aesVector = new byte[AES_BLOCK_SIZE];
		// A 10-byte input becomes 26 bytes here, before it is encrypted.
		new SecureRandom().nextBytes(aesVector);
		byte[] withVector = new byte[bytes.length + aesVector.length];
		System.arraycopy(aesVector, 0, withVector, 0, aesVector.length);
		System.arraycopy(bytes, 0, withVector, aesVector.length, bytes.length);
		bytes = withVector;
		// Per-object key is the first 16 global key bytes plus three object bytes and two
		// generation bytes, low byte first: object 0x012345, generation 2 appends 45 23 01 02 00.
		// encryptionKey needs at least 16 bytes, or the copy throws outside the try.
		byte[] newKey = new byte[21];
		System.arraycopy(encryptionKey, 0, newKey, 0, 16);
		try {
			newKey[16] = (byte) (objNumber & 0xff);
			newKey[17] = (byte) (objNumber >> 8 & 0xff);
			newKey[18] = (byte) (objNumber >> 16 & 0xff);
			newKey[19] = (byte) (objGen & 0xff);
			newKey[20] = (byte) (objGen >> 8 & 0xff);
			byte[] hashedKey = new byte[Math.min(newKey.length, 16)];
			MessageDigest md5 = MessageDigest.getInstance(LoggerFactory.h("")); //$NON-NLS-1$
			md5.update(newKey);
			byte[] salt = new byte[] {};
			md5.update(salt);
			System.arraycopy(md5.digest(), 0, hashedKey, 0, hashedKey.length);
			// The cipher is created once and reused; init on each call resets it with the new key.
			if (encryptCipher == null)
				encryptCipher = Cipher.getInstance("");
			Key key = new SecretKeySpec(hashedKey, AES_ALGORITHM);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			if (bytes != null)
				bytes = encryptCipher.doFinal(bytes);
		} catch (Exception ex) {
			throw new PdfException(ex.toString());
		}
		return bytes;
	} 
	
	protected byte[] decrypt(byte[] bytes, int objNumber, int objGen, boolean encrypt, boolean isIdentity, boolean isString) throws PdfException { 
		// isString picks the string crypt filter, otherwise the stream one; encrypt reuses this
		// path in ENCRYPT_MODE, and isIdentity skips the AES branch.
		PdfDict dict = isString ? dictionary.cfForStr : dictionary.cfForStm;
		String filterName = isString ? dictionary.strFName.getString() : dictionary.stmFName.getString();
		int keyLength = dictionary.length;
		byte arrByte[] = null;
		boolean isAES = false;
		String transformation = PdfCCITTDecodeFilter.decodeString("");
		String algorithm = LoggerFactory.h("");
		if (!isIdentity && (dict == null) && (filterName != null) && 
				filterName.equals(PdfCCITTDecodeFilter.decodeString("")))
			return bytes;
		if (dict != null) {
			// With a crypt filter, the key length comes from the filter rather than the top-level
			// length.
			keyLength = dictionary.cfmStmLength;
			String cfmName = dictionary.cfmName.getName();
			if ((cfmName != null) && cfmName.equals(LoggerFactory.h("")) && !isIdentity) {
				// Cleared so a cipher for the transformation chosen here is created instead of a
				// leftover one.
				decryptCipher = null;
				transformation = encrypt ? "" : isString ? EMPTY_STRING : PdfCCITTDecodeFilter.decodeString("");
				algorithm = AES_ALGORITHM;
				isAES = true;
				// the first block holds the initialisation vector
				byte[] aesVector = new byte[AES_BLOCK_SIZE];
				// p is the ciphertext length after the IV; input shorter than 16 bytes throws in
				// the copy below, outside the try.
				int p = bytes.length - AES_BLOCK_SIZE;
				System.arraycopy(bytes, 0, aesVector, 0, AES_BLOCK_SIZE);
				arrByte = aesVector;
				byte[] bytes1 = bytes;
				int startPos = AES_BLOCK_SIZE;
				byte[] aesBytes = new byte[p];
				System.arraycopy(bytes1, startPos, aesBytes, 0, p);
				bytes = aesBytes;
				// Zero-pads to a multiple of 16: 20 bytes give 20 & 0xF = 4, so 12 zeros are added
				// for 32.
				if ((bytes.length & 0xF) > 0) {
					byte[] newBytes = new byte[bytes.length 
							+ AES_BLOCK_SIZE - (bytes.length & 0xF)];
					System.arraycopy(bytes, 0, newBytes, 0, bytes.length);
					bytes = newBytes;
				}
			}
		}
		// Object number 0 means the key is used as is, with no suffix and no digest; the password
		// checks depend on this.
		int keySize = (objNumber > 0) ? keyLength + 5 : keyLength;
		byte[] newKey = new byte[keySize];
		System.arraycopy(encryptionKey, 0, newKey, 0, keyLength);
		try {
			if (objNumber > 0) {
				newKey[keyLength]     = (byte) (objNumber & 0xff);
				newKey[keyLength + 1] = (byte) (objNumber >> 8 & 0xff);
				newKey[keyLength + 2] = (byte) (objNumber >> 16 & 0xff);
				newKey[keyLength + 3] = (byte) (objGen & 0xff);
				newKey[keyLength + 4] = (byte) (objGen >> 8 & 0xff);
			}
			byte[] hashedKey = null;
			int keyArraySize = newKey.length + ((objNumber > 0)?0:0);
			// At most 16 bytes: a 5-byte key plus suffix is 10 bytes, so 10 digest bytes are kept.
			hashedKey = new byte[Math.min(keyArraySize, 16)];
			if (objNumber > 0) {
				MessageDigest md5 = MessageDigest.getInstance(LoggerFactory.h("")); //$NON-NLS-1$
				md5.update(newKey);
				if (isAES && keyLength >= 16) {
					byte[] salt = new byte[] {};
					md5.update(salt);
				}
				System.arraycopy(md5.digest(), 0, hashedKey, 0, hashedKey.length);
			} else {
				System.arraycopy(newKey, 0, hashedKey, 0, hashedKey.length);
			}
			if (decryptCipher == null)
				decryptCipher = Cipher.getInstance(transformation);
			Key key = new SecretKeySpec(hashedKey, algorithm);
			if (encrypt) {
				decryptCipher.init(Cipher.ENCRYPT_MODE, key);
			} else {
				// An IV exists only after the AES branch; other decrypts init without one.
				if (arrByte != null) {
					IvParameterSpec ivps = new IvParameterSpec(arrByte);
					decryptCipher.init(Cipher.DECRYPT_MODE, key, ivps);
				} else {
					decryptCipher.init(Cipher.DECRYPT_MODE, key);
				}
			}
			if (bytes != null)
				bytes = decryptCipher.doFinal(bytes);
		} catch (Exception ex) {
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")) + LoggerFactory.h("") + ex); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Reset after each call so the next call builds a cipher for its own transformation.
		decryptCipher = null;
		return bytes;
	}
	
	/**
	 * Hashes the padded passwordBytes, then the given entry, the permissions, the ID bytes and,
	 * for revision 4 with unencrypted metadata, four 0xff bytes. Revision 3 and above then rehash
	 * the first length bytes 50 times.
	 */
	private byte[] computeEncryptionKey(byte[] userPassword, int permissions, String fileId) throws PdfException {
		byte[] encKey = null;
		MessageDigest md = null;
		byte[] permBytes = null;
		byte[] mdKey = null;
		byte[] paddedPassword = encryption.padPassword(passwordBytes);
		try {
			md = MessageDigest.getInstance(PdfCCITTDecodeFilter.decodeString("")); //$NON-NLS-1$
			md.update(paddedPassword);
			md.update(userPassword);
			permBytes = new byte[4];
			// Permissions go low byte first: -44 (0xFFFFFFD4) becomes D4 FF FF FF.
			permBytes[0] = (byte)(permissions & 0xff);
			permBytes[1] = (byte)(permissions >> 8 & 0xff);
			permBytes[2] = (byte)(permissions >> 16 & 0xff);
			permBytes[3] = (byte)(permissions >> 24 & 0xff);
			md.update(permBytes);
			md.update(dictionary.IDBytes);
			final byte[] METADATA = new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
			if ((dictionary.r == 4) && (!dictionary.isMetaDataEncrypted.getBooleanValue()))
				md.update(METADATA);
			mdKey = new byte[dictionary.length];
			System.arraycopy(md.digest(), 0, mdKey, 0, dictionary.length);
			if (dictionary.r >= 3)
				for (int i = 0; i < 50; i++) {
					// Each round hashes the whole length-byte key and keeps its first length
					// bytes.
					byte[] digest = md.digest(mdKey);
					System.arraycopy(digest, 0, mdKey, 0, dictionary.length);
				}
			encKey = new byte[dictionary.length];
			System.arraycopy(mdKey, 0, encKey, 0, dictionary.length);
		} catch (Exception ex) {
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")) + ex);  //$NON-NLS-1$
		}
		// Return only the required bytes of the encryption key
		byte[] mdKeyCopies = new byte[dictionary.length];
		System.arraycopy(encKey, 0, mdKeyCopies, 0, dictionary.length);
		return mdKeyCopies;
	}
	
	/**
	 * initialized guards repeat calls per instance. The PdfException thrown for a missing class is
	 * caught by the outer catch and rethrown with its message.
	 */
	private synchronized void registerCryptoProvider() throws PdfException {
		if (this.initialized)
			return;
		String providerClass = org.bouncycastle.jce.provider.BouncyCastleProvider.class.getName();
		try {
			Class providerClassToLoad = null;
			try {
				providerClassToLoad = Class.forName(providerClass);
			} catch (ClassNotFoundException ex) {
				throw new PdfException(PdfMessages.getString(LoggerFactory.h(""))); //$NON-NLS-1$
			}
			Security.addProvider((Provider) providerClassToLoad.newInstance());
			this.initialized = true;
		} catch (Exception e) {
			throw new PdfException(e.getMessage());
		}
	}

	protected synchronized void setupAllKeys(byte[] userPwd, byte[] ownerPwd, int permissions,
			boolean strength128Bits) 
	throws PdfException
	{
		registerCryptoProvider();
		encryption.setupAllKeys(userPwd, ownerPwd, permissions, strength128Bits);
		// encrypt reads the global key built here, so it must not run before this method.
		encryptionKey = encryption.globalKey;
	}
	
	/**
	 * Builds the key from passwordBytes and the owner entry, then the expected user entry: a
	 * digest of the padding and ID bytes, encrypted with the key and then with the key XORed with
	 * 1 through 19. Only the first 16 bytes are compared with the stored user entry.
	 */
	private boolean checkUserPassword() throws PdfException {
		byte[] pad = new byte[32];
		byte[] userPswdBytes = new byte[32];
	    for (int i = 0; i < 32; i++)
	    	pad[i] = PdfEncryption.paddingStr[i];
	    byte[] userPswdEncBytes = (byte[]) pad.clone();
	    int keyLength = dictionary.length;
	    if ((dictionary.r == 4) && (dictionary.stmFName != null))
	    	keyLength = dictionary.cfmStmLength;
		encryptionKey = computeEncryptionKey(dictionary.ownerPassword, dictionary.p, dictionary.ID);
	    // Kept so the real key can be restored after the XOR loop changes encryptionKey.
	    byte[] dupBytes = (byte[]) encryptionKey.clone();
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(PdfCCITTDecodeFilter.decodeString("")); //$NON-NLS-1$
		} catch (Exception ex) {
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")) + PdfCCITTDecodeFilter.decodeString("") + ex);
		}
	    md.update(userPswdEncBytes);
	    byte[] mdBytes = md.digest(dictionary.IDBytes);
	    // Object 0 with isIdentity makes decrypt use the key directly, here in encrypt mode.
	    mdBytes = decrypt(mdBytes, 0, 0, true, true, false);
	    byte[] newBytes = new byte[keyLength];
	    for (int i = 1; i <= 19; i++) {
	    	for (int j = 0; j < keyLength; j++)
	    		newBytes[j] = (byte) (dupBytes[j] ^ i);
	    	this.encryptionKey = newBytes;
	    	mdBytes = decrypt(mdBytes, 0, 0, true, true, false);
	    }
	      
	    this.encryptionKey = dupBytes;
	    // revision 2: the user entry is the padding encrypted once with the key
	    if (dictionary.r == 2)
	    	mdBytes = decrypt(pad, 0, 0, true, true, false);
	    int size = 32;
	    // Only the first half is computed; the padding fills the rest, and the comparison reads
	    // just those 16 bytes.
	    System.arraycopy(mdBytes, 0, userPswdBytes, 0, 16);
	    System.arraycopy(pad, 0, userPswdBytes, 16, 16);
	    boolean validPwd = true;
	    for (int k = 0; k < 16; k++) {
	    	// The first mismatch pushes k past the end so the loop stops.
	    	if (dictionary.userPassword[k] != userPswdBytes[k]) {
	    		validPwd = false;
	    		k = dictionary.userPassword.length;
	    	}
	    }
	    return validPwd;
	}
	
	/**
	 * Leaves the full digest in encryptionKey, with 50 more rounds for revision 3 and above;
	 * callers copy only the key length they need.
	 */
	private void hashPasswordKey() throws PdfException {
		MessageDigest md = null;
		byte[] paddedPassword = encryption.padPassword(passwordBytes);
	    try {
			md = MessageDigest.getInstance(PdfCCITTDecodeFilter.decodeString(""));
			encryptionKey = md.digest(paddedPassword);
			for (int i = 0; i < 50 && dictionary.r >= 3;) {
				i++;
				encryptionKey = md.digest(encryptionKey);
			}
		} catch (Exception ex) {
			throw new PdfException(PdfMessages.getString(LoggerFactory.h("")) + PdfCCITTDecodeFilter.decodeString("") + ex);
		}
	}
	
	/**
	 * Treats the password as the owner password. The owner entry is decrypted with keys from its
	 * hash, and the result is checked as the user password. On failure, passwordBytes and the key
	 * go back to the typed password for the fallback check.
	 */
	private boolean authenticatePassword(String password) throws PdfException {
		boolean validPwd = false;
		byte[] enc = null;
		passwordBytes = PdfString.toBytes(password);
		byte[] passwdCopy = passwordBytes;
		byte[] outArr = new byte[dictionary.length];
		byte[] arrByte1 = (byte[]) dictionary.ownerPassword.clone();
		hashPasswordKey();
		byte[] dupKey = (byte[]) encryptionKey.clone();
	    int keyLen = dictionary.length;
	    if ((dictionary.r == 4) && (dictionary.stmFName != null))
	    	keyLen = dictionary.cfmStmLength;
		enc = arrByte1;
		byte[] newKey = new byte[keyLen];
		// Revision 2 runs once with N = 0; later revisions run 20 rounds, N from 19 down to 0,
		// each XORing the key with N.
		for (int N = dictionary.r == 2 ? 0 : 19;;N--) {
			if (N < 0)
				break;
			int i1;
			for (i1 = 0; i1 < keyLen; i1++)
				newKey[i1] = (byte) (dupKey[i1] ^ N);
			// The same newKey array is refilled and installed as the key on every round.
			this.encryptionKey = newKey;
			enc = decrypt(enc, 0, 0, false, true, false);
		}
		// The decrypted owner entry becomes passwordBytes, so the next hash and check pad it as
		// the candidate user password.
		passwordBytes = enc;
		hashPasswordKey();
		validPwd = checkUserPassword();
		if (!validPwd) {
			passwordBytes  = passwdCopy;
			hashPasswordKey();
		}
		return validPwd;
	}

}
