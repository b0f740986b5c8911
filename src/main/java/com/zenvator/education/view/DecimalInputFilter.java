/*
 * Restricts an EditText to digits and a dot, and refuses any edit whose resulting text is not a
 * number or exceeds 999999.0. Returning the empty string or the source accepts the edit as that
 * text. Returning the replaced span of dest keeps the current text unchanged.
 */
package com.zenvator.education.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 整数+最多两位小数（不超过999999.0）
 */

public class DecimalInputFilter implements InputFilter {


    /**
     * Matches any run of digits and dots, including the empty string; it is checked against each
     * inserted piece, not the whole field.
     */
    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");


    @Override
    public CharSequence filter(CharSequence source,
                               int start,
                               int end,
                               Spanned dest,
                               int dstart,
                               int dend) {
        String sourceContent = source.toString();
        String destContent = dest.toString();

        //这里的dest是指EditText已经输入的内容
        if(TextUtils.isEmpty(sourceContent)){
            // An empty source is a deletion; returning empty lets it go ahead.
            return "";
        }

        if (destContent.contains(".")) {
            Matcher matcher = numberPattern.matcher(source);
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(source)) {
                    return "";
                }
                // Counts characters from the dot to the edit end. In "12.34" with the cursor at
                // the end, dend 5 minus index 2 is 3, so a third decimal is refused. "12.3" gives
                // 2 and is let through.
                int index = destContent.indexOf(".");
                int length = dend - index;
                if (length > 2) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            Matcher matcher = numberPattern.matcher(source);
            if (!matcher.matches()) {
                return "";
            } else {
                // A lone dot is refused only on an empty field; "12" plus "." passes, and "12."
                // parses as 12.0 below.
                if ((".".equals(source)) && (TextUtils.isEmpty(destContent))) {
                    return "";
                }
            }
        }

        // The new text is checked at its edit position: "999999" plus "1" gives 9999991, which is
        // refused.
        String resultContent = destContent.substring(0, dstart) + sourceContent + destContent.substring(dend);
        double sourceInt;
        try {
            sourceInt = Double.parseDouble(resultContent);
        } catch (NumberFormatException e) {
            // Text that is no number, such as a pasted "1.2.3", is refused by keeping the replaced
            // span.
            return dest.subSequence(dstart, dend);
        }
        if(sourceInt>999999.0){
            return dest.subSequence(dstart, dend);
        }
        return sourceContent;
    }
}
