/*
 * Computes MD5 digests of byte arrays or of UTF-8 strings, and can render them as hex text with
 * Bouncy Castle's Hex encoder. Each call builds a new MessageDigest, so no digest state is shared
 * between calls or threads.
 */
package com.zenvator.e.digest;

import org.bouncycastle.util.encoders.Hex;
import com.zenvator.e.codec.StringUtils2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    /**
     * Turns the checked lookup failure into an unchecked IllegalArgumentException that carries the
     * original cause.
     */
    public static MessageDigest getDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest newDigest() {
        return getDigest("MD5");
    }

    public static byte[] digest2(final byte[] data) {
        return newDigest().digest(data);
    }

    /**
     * Hashes the UTF-8 bytes, so the same text gives the same digest whatever the platform's
     * default charset.
     */
    public static byte[] digestString(final String data) {
        return digest2(StringUtils2.getBytesUtf8(data));
    }

    public static String digestHex(final byte[] data) {
        return Hex.toHexString(digest2(data));
    }

    public static String digestStringHex(final String data) {
        return Hex.toHexString(digestString(data));
    }
}
