/*
 * Scans text char by char for emoji-like characters, giving false for null.
 */
package com.zenvator.image;

public class EmojiChecker {

    /**
     * Whether the text holds an emoji: a character outside the basic plane, or one of the
     * symbol blocks emoji use.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A character outside the basic plane arrives as surrogate chars, so single-char
            // checks find it without decoding code points.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)
                    || c == 0x200D || c == 0xFE0F) {
                return true;
            }
        }
        return false;
    }
}
