/*
 * Derives a hex device alarm ID by AES-encrypting the client type, node, umid and channel with a
 * key built from the custom flag and the client id.
 */
package com.Player.web.websocket;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密：由客户标识与客户端ID生成密钥，对节点、umid、通道加密得到设备报警ID
 */
public class AesEncryptionUtil {

	public static String encryptDevId(String custom_flag, int client_type, String client_id, String node_id,
			String umid, int ch) {
		try {
			// MD5 gives 16 bytes, so the cipher runs as AES-128.
			byte[] key = MessageDigest.getInstance("MD5").digest((custom_flag + ":" + client_id).getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// The fields are joined with "|", e.g. "3|n1|abc|0"; those ten bytes pad to one
			// 16-byte block, which gives 32 uppercase hex characters.
			byte[] out = cipher.doFinal((client_type + "|" + node_id + "|" + umid + "|" + ch).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : out) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
