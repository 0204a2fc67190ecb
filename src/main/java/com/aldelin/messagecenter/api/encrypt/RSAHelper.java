/*
 * Wraps javax.crypto RSA for text. Keys travel as MIME Base64 strings of their DER encodings, and
 * getPrivateKey and getPublicKey parse them as PKCS#8 and X.509. doEncrypt and doDecrypt run the
 * cipher and convert between text and Base64. The public methods pair a key parser with a cipher
 * step, so text from doEncryptByPrivateKey is read back by doDecryptByPublicKey with the matching
 * public key. Every failure, including bad Base64, a bad key or oversized input, is rethrown as an
 * unchecked RuntimeException with the original as cause, and each call builds a fresh Cipher or
 * KeyFactory.
 */
package com.aldelin.messagecenter.api.encrypt;

import org.apache.commons.codec.digest.DigestUtils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * 加密是采用RSA加密，公、私钥为DER格式Base64编码
 * 类说明
 *
 */
public  class RSAHelper {
	/**
	 * 内部使用，解密
	 * @param data
	 */
	protected static String doDecrypt(String data,Key key) {
		try {
			// "RSA" without mode or padding uses the provider default, which in the standard JDK
			// provider is ECB with PKCS#1 v1.5 padding; both ends must use the same
			// transformation.
			Cipher cipher = Cipher.getInstance("RSA");
			// The MIME decoder ignores line breaks, so the wrapped output of doEncrypt decodes
			// directly.
			byte[] b = Base64.getMimeDecoder().decode(data);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] b1 = cipher.doFinal(b);
			// The decrypted bytes are read as UTF-8.
			return new String(b1,"utf-8");
		} catch (Exception e){
			throw new RuntimeException("", e);
		} 
	}
	
	/**
	 * 利用base64编码的公钥解密<br/>
	 * @param data
	 * @param b64Key
	 * @return
	 */
	public static String doDecryptByPublicKey(String data,String b64Key) {
		PublicKey publicKey = getPublicKey(b64Key);
		return doDecrypt(data,publicKey);
	}
	
	/**
	 * 内部使用，加密
	 * @param data
	 * @param key
	 * @return
	 */
	protected static String doEncrypt(String data,Key key) {
		try {
			Cipher cipher = Cipher.getInstance("RSA");
			// getBytes uses the platform default charset. Only one RSA block is processed, so with
			// PKCS#1 padding a 1024-bit key accepts at most 128 - 11 = 117 bytes; a 40-byte SHA-1
			// hex fits.
			byte[] b = data.getBytes();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] b1 = cipher.doFinal(b); 
			// The MIME encoder breaks lines every 76 characters; a 128-byte ciphertext becomes 172
			// Base64 characters spread over three lines.
			return Base64.getMimeEncoder().encodeToString(b1);
		} catch (Exception e) {
			throw new RuntimeException("", e);
		}
	}
	/**
	 * 利用base64编码的私钥加密
	 * @param data
	 * @param b64Key
	 * @return
	 */
	public static String doEncryptByPrivateKey(String data,String b64Key) {
		// Encrypting with the private key produces text that anyone holding the matching public
		// key can decrypt with doDecryptByPublicKey, which is how MsgAuthUtil uses it as a
		// signature.
		PrivateKey privateKey = getPrivateKey(b64Key);
		return doEncrypt(data,privateKey);
	}
	/**
	 * 把公私钥转换成base64字符串
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String getKeyString(Key key) throws Exception {
		// For RSA keys getEncoded gives PKCS#8 bytes for a private key and X.509 bytes for a
		// public key, matching the parsers below.
		byte[] keyBytes = key.getEncoded();
		String s = Base64.getMimeEncoder().encodeToString(keyBytes);
		return s;
	}
	
	/**
	 * 把base64编码的私钥转换成私钥
	 * @param b64Key base64编码的私钥
	 * @return
	 */
	public static PrivateKey getPrivateKey(String b64Key) {
		try {
			byte[] buffer = Base64.getMimeDecoder().decode(b64Key);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePrivate(keySpec);
		} catch (Exception e) {
			throw new RuntimeException("", e);
		}
	}
	
	/**
	 * 把base64编码的公钥转换成公钥
	 * @param b64Key base64编码的公钥
	 * @return
	 */
	public static PublicKey getPublicKey(String b64Key) {
		try {
			byte[] buffer = Base64.getMimeDecoder().decode(b64Key);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw new RuntimeException("", e);
		}
	}

	/**
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {

		
		// Demo: generates a 1024-bit pair, round-trips a SHA-1 hex through
		// public-encrypt/private-decrypt and private-encrypt/public-decrypt, and prints each
		// result.
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
		keyPairGen.initialize(1024);
		KeyPair keyPair = keyPairGen.generateKeyPair();
		// 公钥
		RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic(); 
		// 私钥
		RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate(); 
		
		String publicKeyStr = getKeyString(publicKey);
		System.out.println("public:\n" + publicKeyStr);
		String privateKeyStr = getKeyString(privateKey);
		System.out.println("private:\n" + privateKeyStr);
		Cipher cipher = Cipher.getInstance("RSA");
		String ming = DigestUtils.sha1Hex("");
		System.out.println("" + ming);
		String enPublic = doEncrypt(ming,publicKey);
		String deDesPublic = doDecrypt(enPublic,privateKey);
		
		String enPrivate = doEncrypt(ming,privateKey);
		String deDesprivate = doDecrypt(enPrivate,publicKey);
		System.out.println("使用公钥加密： enPublic:" + enPublic);
		System.out.println("使用私钥解密：" + "de" + "Private:" + deDesPublic); //解密的明文
		System.out.println("使用私钥加密:" + enPrivate);
		System.out.println("使用公钥解密:" + deDesprivate);
		System.out.println("========\n ming: " + ming);
		
		//由私钥加密 公钥解密
		String publicKeyStrDef64 = "";
		String privateKeyStrDef64 = "";
		// Repeats the private-encrypt/public-decrypt path through the Base64 string entry points
		// using the two local key strings; it throws RuntimeException unless they hold valid key
		// encodings.
		enPrivate = doEncryptByPrivateKey(ming,privateKeyStrDef64);
		String dePrivate = doDecryptByPublicKey(enPrivate,publicKeyStrDef64);
		System.out.println("=================");
		System.out.println(enPrivate);
		System.out.println(dePrivate);
	}

}
