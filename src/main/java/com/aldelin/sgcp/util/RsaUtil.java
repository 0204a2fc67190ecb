package com.aldelin.sgcp.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * The public key from its Base64 X.509 encoding.
	 */
	public static PublicKey getPublicKey(String key) throws Exception {
		byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}

	/**
	 * RSA-encrypts the text with the public key, block by block, and returns it in Base64.
	 */
	public static String encrypt(String text, PublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] data = text.getBytes("utf-8");
		int block = cipher.getOutputSize(1) - 11;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += block) {
			out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The signature the server checks: the text encrypted with its public key.
	 */
	public static String sign(String text, PublicKey publicKey) throws Exception {
		return encrypt(text, publicKey);
	}
}
