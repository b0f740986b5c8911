/*
 * Format checks for email addresses and bank card numbers; both give false for null.
 */
package com.zenvator.image;

import java.util.regex.Pattern;

public class PatternConstants {
    /**
     * The domain needs at least one dot after its first label, so a bare host name after the @
     * fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern BANK_CARD = Pattern.compile("^\\d{16,19}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * 16 to 19 digits that pass the Luhn check.
     */
    public static boolean isBankCard(String text) {
        if (text == null || !BANK_CARD.matcher(text).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = text.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = text.charAt(i) - '0';
            // Luhn: every second digit from the right is doubled, less 9 when over 9, so 7 becomes
            // 5.
            if (k % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
