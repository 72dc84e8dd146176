package com.ralbeFen;

import java.security.MessageDigest;

public class MD5Util{
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
		"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			md5str.append(byteToHex(bytes[i]));
		}
		return md5str.toString();
	}

	private static String byteToHex(byte bt) {
		int high = 0;
		int low = 0;
		int value = bt;
		// Maps the signed byte to 0..255, for example -1 becomes 255 and gives "ff", and 10 gives
		// "0a".
		if (value < 0) {
			value += 256;
		}
		high = value / 16;
		low = value % 16;

		// Always two characters, so a 16-byte MD5 digest gives 32.
		return HEX_DIGITS[high] + HEX_DIGITS[low];
	}

	/**
	 * Lowercase hex MD5 of str; uses the default charset when charsetName is null or empty.
	 * Returns the input unchanged if hashing fails.
	 */
	public static String md5(String str, String charsetName) {
		String value = null;
		try {
			// A null str throws here and is caught, so null input returns null.
			value = new String(str);
		    MessageDigest md5 = MessageDigest.getInstance("MD5");
			if (charsetName == null || "".equals(charsetName)) {
				value = bytesToHex(md5.digest(value.getBytes()));
			} else {
				value = bytesToHex(md5.digest(value.getBytes(charsetName)));
			}
		} catch (Exception e) {
		}
		return value;
	}
}
