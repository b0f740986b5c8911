/*
 * Computes the MD5 digest of a string's default-charset bytes and writes it out as 32 lowercase
 * hex characters, looking up each half-byte in HEX_DIGITS.
 */
package com.zenvator.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public class DigestUtils {

	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 生成摘要
	 * 
	 * @param str
	 *            需要生成摘要的字符串
	 * @return 摘要之后的十六进制字符串
	 */
	public static String digestToHex(String str) {
		String md5 = null;
		// Null and empty input both return an empty string instead of a digest.
		if (str == null || "".equals(str)) {
			return "";
		}
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(str.getBytes());
			byte[] digest = mdTemp.digest();
			char[] out = new char[32];
			int j = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = digest[i];
				// The unsigned shift followed by the mask keeps only the high four bits, even for
				// negative bytes: 0xA7 gives 'a' and then '7'.
				out[j++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				out[j++] = HEX_DIGITS[byte0 & 0xf];
			}
			md5 = new String(out);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Still null at this point if the MD5 lookup threw.
		return md5;
	}
	

}
