/*
 * Encrypts and decrypts strings with AES under a key derived from a password string, exchanging
 * ciphertext as uppercase hex text. encrypt runs the password bytes through deriveKey, encrypts
 * the cleartext bytes with encryptBlock and hex-encodes the result. decrypt runs the same
 * derivation, parses the hex with fromHex and decrypts with decryptBlock. Both directions must
 * derive the key the same way, and both rely on the platform default charset used by getBytes and
 * new String.
 */
package com.aldelin.sgcp.util;

import android.os.Build;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	public static String encrypt(String key, String cleartext) throws Exception {
		byte[] rawKey = deriveKey(key.getBytes());
		byte[] result = encryptBlock(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	public static String decrypt(String key, String encrypted) throws Exception {
		byte[] rawKey = deriveKey(key.getBytes());
		byte[] enc = fromHex(encrypted);
		byte[] result = decryptBlock(rawKey, enc);
		return new String(result);
	}

	/**
	 * The running Android API level picks the derivation. From P upward the key bytes come from
	 * KeyBytes.ofLength with 32. Below P, a SHA1PRNG seeded with the password feeds a 128-bit
	 * KeyGenerator.
	 */
	private static byte[] deriveKey(byte[] password) throws Exception {
		byte[] rawKey = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			SecretKeySpec sks = new SecretKeySpec(KeyBytes.ofLength(password, 32),
					"AES");
			rawKey = sks.getEncoded();
		} else {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
			sr.setSeed(password);
			kgen.init(128, sr);
			SecretKey skey = kgen.generateKey();
			rawKey = skey.getEncoded();
		}
		return rawKey;
	}

	private static byte[] encryptBlock(byte[] rawKey, byte[] src) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] result = cipher.doFinal(src);
		return result;
	}

	private static byte[] decryptBlock(byte[] rawKey, byte[] enc) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] result = cipher.doFinal(enc);
		return result;
	}

	public static String toHex(byte[] buf) {
		// A null buffer gives an empty string rather than an exception.
		if (buf == null) {
			return "";
		}
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	public static byte[] fromHex(String hexString) {
		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// Each character pair is parsed as base 16 and narrowed to a byte, so "FF" becomes 255
			// and then -1. A trailing odd character is dropped by the length / 2 sizing, and a
			// non-hex pair throws NumberFormatException.
			bytes[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return bytes;
	}

	private static final String HEX = "0123456789ABCDEF";

	private static void appendHex(StringBuffer sb, byte b) {
		// The 0x0f mask is needed because b is signed. For 0xA7 (-89), b >> 4 is -6, and -6 & 0x0f
		// is 10, giving 'A'; the low nibble 7 gives '7', so the pair is "A7".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}
}
