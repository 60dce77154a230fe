package com.lanvilia.dmfa.main.common;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the texts sent to the server and decrypts its answers: AES/CBC/PKCS5Padding with the
 * key and IV below, written as lower-case hex, so the result is legal in a query and in a body.
 * Neither method throws: a failure answers "".
 */
public class Crypt {
	/**
	 * These are 16 bytes, so AES-128 is used, and the other end must use the same key and IV.
	 */
	private static final byte[] KEY = {
		(byte)0x7a, (byte)0x18, (byte)0x1d, (byte)0x1C, (byte)0x34, (byte)0xaf, (byte)0x22, (byte)0x8d,
		(byte)0x58, (byte)0xb4, (byte)0x47, (byte)0xfd, (byte)0x01, (byte)0x37, (byte)0xb5, (byte)0xCC};
	private static final byte[] IV = {
		(byte)0x3a, (byte)0x7f, (byte)0x12, (byte)0xc8, (byte)0x5e, (byte)0x04, (byte)0xb9, (byte)0x66,
		(byte)0xd1, (byte)0x2b, (byte)0x8e, (byte)0x70, (byte)0xf3, (byte)0x45, (byte)0x1c, (byte)0xa7};
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encrypt(String plain) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
			// Each byte becomes two hex digits, so 5 bytes of UTF-8 pad to one 16-byte block and
			// give 32 characters.
			char[] out = new char[data.length * 2];
			for (int i = 0; i < data.length; i++) {
				// The mask after the shift drops the sign bits that Java copies in for bytes of
				// 0x80 and above.
				out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[data[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The answer is read with '\n' after every line, so all whitespace is dropped first.
	 */
	public static String decrypt(String cipherText) {
		try {
			String hex = cipherText.replaceAll("\\s", "");
			// An odd count cannot make whole bytes, so it is rejected before parsing.
			if (hex.length() % 2 != 0) {
				return "";
			}
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				int high = Character.digit(hex.charAt(i * 2), 16);
				int low = Character.digit(hex.charAt(i * 2 + 1), 16);
				// Character.digit gives -1 for a character that is not hex.
				if (high < 0 || low < 0) {
					return "";
				}
				data[i] = (byte) ((high << 4) | low);
			}
			// A wrong key or damaged text usually fails the padding check here and ends in the
			// catch.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		return c;
	}
}
