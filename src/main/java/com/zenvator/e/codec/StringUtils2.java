/*
 * Converts between strings and UTF-8 bytes, passing null through as null in both directions
 * instead of throwing.
 */
package com.zenvator.e.codec;

import java.nio.charset.StandardCharsets;

import java.nio.charset.Charset;

public class StringUtils2 {

    private static byte[] toBytes(final String string, final Charset charset) {
        return string == null ? null : string.getBytes(charset);
    }

    public static byte[] getBytesUtf8(final String string) {
        return toBytes(string, StandardCharsets.UTF_8);
    }

    /**
     * Malformed UTF-8 sequences are replaced with the replacement character, as the String
     * constructor does.
     */
    private static String toString(final byte[] bytes, final Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    public static String newStringUtf8(final byte[] bytes) {
        return toString(bytes, StandardCharsets.UTF_8);
    }
}
