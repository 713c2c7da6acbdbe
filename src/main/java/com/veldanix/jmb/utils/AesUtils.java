/*
 * Encrypts a string with AES under a 16-character key and returns Base64 text, and turns such text
 * back into the string. Encryption zero-fills the UTF-8 bytes up to a multiple of 16 and
 * decryption trims the result, so the two methods are meant to be used together. A null or
 * wrong-length key makes either method print a message and return null.
 */
package com.veldanix.jmb.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加密解密工具类
 */

public class AesUtils {

	public static String  encrypt(String str, String key) throws Exception {
		if (key == null) {
			System.out.print("Key为空null");
			return null;
		}
		// 判断Key是否为16位
		if (key.length() != 16) {
			System.out.print("Key长度不是16位");
			return null;
		}

		byte[] raw = key.getBytes("ASCII");
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// NoPadding makes the cipher reject input whose length is not a multiple of 16 bytes,
		// which is why the data is zero-filled by hand below.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");//"算法/模式/补码方式"
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		byte[] data = str.getBytes("UTF-8");
		int len = data.length;
		//保证长度是16的倍数 在进行加密
		while(len%16!=0){
			len++;
		}
		byte[] rr = new byte[len];
		for(int i =0;i<len;i++){
			if(i<data.length){
				rr[i] = data[i];
			}else{
				rr[i] = 0x00;
			}
		}
		byte [] result=cipher.doFinal(rr);
		// Base64 编码
		return Base64.getEncoder().encodeToString(result);
	}

	public static String decrypt(String str, String key) throws Exception {
		// Every failure here, including bad Base64 or a wrong block size, is printed and returned
		// as null rather than thrown.
		try {
			if (key == null) {
				System.out.print("Key为空null");
				return null;
			}
			//判断Key是否为16位
			if (key.length() != 16) {
				System.out.print("Key长度不是16位");
				return null;
			}
			byte[] raw = key.getBytes("ASCII");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			// Base64 解码
			byte[] data = Base64.getMimeDecoder().decode(str);
			try {
				byte [] result=cipher.doFinal(data);
				// trim strips the zero bytes added by encrypt, but it also strips any leading or
				// trailing whitespace and control characters of the original text.
				return new String(result, "UTF-8").trim();
			}catch (Exception e1) {
				System.out.println(e1.toString());
			}
			return null;
		}catch (Exception e1) {
			System.out.println(e1.toString());
		}
		return null;
	}
}
