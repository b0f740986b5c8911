/*
 * Checks 18-character identity card numbers, including the final check character.
 */
package com.zenvator.image;

import java.util.regex.Pattern;

public class Validator {
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18位身份证号码, 含末位校验码
     */
    public static boolean isIdCardNumber(String number) {
        if (number == null || !ID_CARD.matcher(number).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum mod 11 indexes CHECK_CODES: a sum of 134 gives index 2, 'X', which a
        // final 'x' also matches.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }
}
