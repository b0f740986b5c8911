/*
 * Hashes a string to an MD5 hex string.
 */
package com.letv.recorder.log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a text, in 32 lower-case hex digits. */
public final class HashUtils {

	public static String hash(String text) {
		try {
			// A null text is hashed as the four letters "null".
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			// %032x restores the leading zeros that BigInteger drops.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
