/*
 * Encrypts text with an embedded RSA public key and decrypts it with the matching embedded private
 * key, working in fixed-size blocks and exchanging Base64 text. The local and network method pairs
 * call the same helpers, so text encrypted by either pair can be decrypted by both.
 */
package com.Player.web.websocket;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加解密：本地数据(设备列表)与网络数据(needEncryp)，公钥加密、私钥解密，按块处理，Base64文本
 */
public class RSAUtils {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	/**
	 * Cipher block size in bytes for this key. PKCS#1 v1.5 padding takes 11 of those bytes, so
	 * encryption feeds at most 117 plaintext bytes per block.
	 */
	private static final int KEY_BYTES = 128;
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9QUNOp8qmD7LJqlOTKap3XRFjGysG8q4P7E0xSpLkphvPxjxhySgsxLBHQ8DLvCvdRi8CihwTePfAWfxGefNuUgd7VjOhIrJYsHAZE05QttCKbIxoJ5uhSFj1EkSufNqI0jH1vSuNvxKW63UjAhGY+USZ7eg8bB8drQU9OWcUEwIDAQAB";
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgXYFgYSET9WM63weiWGpqbsH6DwdbluQLPfKmgdnj/tPVAMbeXbJ9/DDNKGRMjSiAaPqDy0R90OJuIWFXJ409BH/TM1180PD1eOY3GrkqvfqGsUAcN39YxijSjfi7ZKFIWWXN559vpVLwG3E18/OleosTGPSYk6CVxj0AdsJs6cQR35WqTTLmIGIINTtISd0mCjPoRJ65/am36M6laFTViR212H1eYsik6vt56LaY7CBloAsBdz8TsFopbFDnbXnsW0CkMWFA760CexDtpH3fYJCqEM4JdI/FIwzxWEB9/8lOdFAV4tJZhpMR2b3Grrdo435Yn7X4+PmBOcWlqH1tlY5HgfiuUtml4H7rNAIUHYGO7z56WKPMrzEYTqR7qOqIKhHngz4DnvXbrczsyesQKP8L88hktgDJiorT8aU1/VxO9jYkmqifA4IZ4gdAtYfBRCOAOYWr3ta+mbsNsQDF9YoiusT9Df/+BmvaHIfeCjI78iBVc47YZm1mISEEZN+da3b+DJdZvr9Hu1U9srd8X2KcBORqQYn2JFTj9jXsXulw2Iv2BW4v6WeUxs1Yr6SHTTj8w0KTNcXvP0fKF5d9v35m/ptWmqsR3dbdDRD9A4yvXSyoCwnVKGTxR4SaAaujs1xYLY/i+EjJBP5dTA162PMQsKpGpItv0+Dbdv/sQELKFRFCLeeEmDDDLBnY7v/5fRBWhvMEIARGBRwuWBXo33NUhlIBrAjbUVcQx3911oNyhrO47WpuhyyEpqHLCdSPEcnZSJ1eYpzQd0OUrptud2jHSzaCOc4qOQ4W==";

	public static String localDataEncryptWithRSA(String data) throws Exception {
		return encrypt(data);
	}

	public static String localDataDecryptWithRSA(String data) throws Exception {
		return decrypt(data);
	}

	public static String NetDataEncryptWithRSA(String data) throws Exception {
		return encrypt(data);
	}

	public static String NetDataDecryptWithRSA(String data) throws Exception {
		return decrypt(data);
	}

	/**
	 * Example: 300 UTF-8 bytes split into 117, 117 and 66, giving three 128-byte blocks, 384 bytes
	 * in all and 512 Base64 characters.
	 */
	private static String encrypt(String data) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(PUBLIC_KEY)));
		return java.util.Base64.getEncoder().encodeToString(
				doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes("UTF-8"), KEY_BYTES - 11));
	}

	/**
	 * The input is trimmed before Base64 decoding. Each 128-byte slice is decrypted on its own, so
	 * the decoded length must be a whole number of blocks.
	 */
	private static String decrypt(String data) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(PRIVATE_KEY)));
		return new String(doFinal(Cipher.DECRYPT_MODE, key, java.util.Base64.getDecoder().decode(data.trim()), KEY_BYTES),
				"UTF-8");
	}

	/**
	 * Makes a fresh Cipher for each call, runs each slice through its own doFinal and joins the
	 * outputs in order. Empty input gives an empty array, so encrypting "" returns "".
	 */
	private static byte[] doFinal(int mode, Key key, byte[] input, int block) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += block) {
			out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
		}
		return out.toByteArray();
	}
}
