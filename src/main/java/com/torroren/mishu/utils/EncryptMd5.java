/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters, or null if
 * hashing fails.
 */
package com.torroren.mishu.utils;

import java.security.MessageDigest;

/**
 * MD5 加密
 */
public class EncryptMd5 {
	/** 返回 32 位小写十六进制的 MD5 */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte non-negative and %02x pads it to two digits, so -1 becomes
				// "ff" and 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
