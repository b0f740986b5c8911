/*
 * Spreads short labels to the width of justifyLength characters by putting an invisible,
 * horizontally scaled filler between each pair of characters. The constructor reads justifyLength
 * (default 4) and re-applies setJustifiedText to the XML text. A trailing full-width colon is
 * removed before padding and appended afterwards, so it is not counted and stays outside the
 * padded part.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvator.library.R;

public class JustifyTextView extends TextView {
    private int justifyLength;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView);
        justifyLength = arr.getInt(R.styleable.JustifyTextView_justifyLength, 4);
        arr.recycle();
        setJustifiedText(getText());
    }

    public void setJustifiedText(CharSequence text) {
        // Null or empty text takes the else branch, and justify turns it into an empty string.
        if(!TextUtils.isEmpty(text) && text.charAt(text.length() - 1) == '：'){
            super.setText(justify(text.subSequence(0, text.length() - 1), "："), BufferType.NORMAL);
        }else {
            super.setText(justify(text, ""), BufferType.NORMAL);
        }
    }

    // Pads short text to justifyLength by inserting transparent, horizontally scaled filler characters
    private CharSequence justify(CharSequence s, String postfix) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        int len = s.length();
        if (len >= justifyLength)  return s + postfix;


        StringBuilder d = new StringBuilder(s);
        int insert = len - 1;
        for (int i = insert; i > 0; i--) {
            d.insert(i, "正");
        }
        String match = d.toString();

        SpannableString spannableString = new SpannableString(match + postfix);
        // Example with justifyLength 4 and "ABC": "A正B正C" gets two fillers, each scaled to (4-3)/2
        // = 0.5, so the line takes about the width of four characters. A single character gets no
        // filler, so no span is set.
        float width = len == 1 ? justifyLength - 1 : (float) (justifyLength - len) / insert;
        for (int i = 1; i < match.length(); i = i + 2) {
            ScaleXSpan spanWidth = new ScaleXSpan(width);
            spannableString.setSpan(spanWidth, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan hs = new ForegroundColorSpan(Color.TRANSPARENT);
            spannableString.setSpan(hs, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
