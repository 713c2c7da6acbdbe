/*
 * Encrypts and decrypts strings with AES using a 16-character key taken as ASCII bytes, in ECB
 * mode with no cipher padding. Encryption pads the UTF-8 bytes with zeros to a multiple of 16 and
 * returns Base64 text. Decryption reverses this and trims the result. Both methods return null
 * when the key is invalid.
 */
package com.veldanix.commonsdk;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {

	/**
	* AES加密
	* */
	public static String encryptAes(String source,String encodingAesKey) throws Exception {
		// A null or wrong-length key prints a message and returns null rather than throwing, so
		// callers must check the result for null.
		if (encodingAesKey == null) {
			System.out.print("Key为空null");
			return null;
		}
		if (encodingAesKey.length() != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}
		// Sixteen ASCII characters give sixteen bytes, which selects AES-128.
		byte[] keyBytes = encodingAesKey.getBytes("ASCII");
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
		//AES/ECB/NoPadding: AES算法，ECB模式，不填充
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] src = source.getBytes("UTF-8");
		// 算法要求,被加密数据长度是blockSize的整数倍
		//将原文用0填充成16的整数倍
		int blockSize = 16;
		int length = src.length;
		// Rounds the length up to the next multiple of 16. For example, 20 bytes become 32 and 16
		// bytes stay 16. An empty source stays at length 0.
		while (length % blockSize != 0) {
			length++;
		}
		byte[] contentBytes = new byte[length];
		for (int i = 0; i < length; i++) {
			if (i < src.length) {
				contentBytes[i] = src[i];
			} else {
				contentBytes[i] = 0;
			}
		}
		byte[] encrypted = cipher.doFinal(contentBytes);
		// 把加密后的字节数组转换成Base64字符串
		return new String(Base64.encodeToString(encrypted, Base64.DEFAULT));
	}

	/** * AES解密字符串 * * @param message
	 * 被解密的Base64字符串 * @param key
	 * 解密所需的key 长度是16个字节 * @return 原始字符串 */
	public static String decryptAes(String message,String key) throws Exception {
		// Every failure, including bad Base64 and a wrong block length, is printed and ends in the
		// null returned at the bottom.
		try {
			if (key == null) {
				System.out.print("Key为空null");
				return null;
			}
			if (key.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}
			byte[] keyBytes = key.getBytes("ASCII");
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
			//AES/ECB/NoPadding: AES算法，ECB模式，不填充
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] messageBytes = Base64.decode(message, Base64.DEFAULT);
			try {
				byte[] btyes = cipher.doFinal(messageBytes);
				// trim strips characters up to U+0020, so it removes the zero padding added by
				// encryptAes. It also removes any leading or trailing whitespace the original text
				// had.
				return  new String(btyes, "utf-8").trim();
			}catch (Exception e){
				System.out.println( e.toString() );
			}
		}catch (Exception e){
			System.out.println( e.toString() );
		}
		return null;
	}

}
