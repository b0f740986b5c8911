/*
 * Asks the user for a decimal number within limits on integer and fraction digits, with plus and
 * minus buttons that step the value by 1. Typed input is checked in afterTextChanged against the
 * range recorded by onTextChanged, which undoes an insertion that breaks a limit and normalizes a
 * leading point or leading zeros. Both buttons and any dismiss() call go through onClick, which
 * installs a one-shot dismiss listener. That listener passes the parsed value to the callback only
 * when the positive button caused it, then runs the caller's dismiss listener.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.image.PreciseMath;
import com.zenvator.image.ValueHelper;
import com.zenvator.library.R;

public class DecimalInputDialog extends Dialog implements TextWatcher, View.OnClickListener {
    private int maxIntegerDigits = Integer.MAX_VALUE;
    private int maxDecimalDigits = Integer.MAX_VALUE;

    private ValueCallback callback;

    private TextView addButton;
    private EditText inputEdit;
    private TextView subButton;
    private Button negativeButton;
    private Button positiveButton;
    private OnDismissListener dismissListener;
    private float initialValue;

    public static void showDecimalDialog(Context context, int maxIntegerDigits, int maxDecimalDigits, float initialValue, ValueCallback callback) {
        DecimalInputDialog dialog = new DecimalInputDialog(context, maxIntegerDigits, maxDecimalDigits, initialValue, callback);
        dialog.show();
    }

    public DecimalInputDialog(Context context, int maxIntegerDigits, int maxDecimalDigits, float initialValue, ValueCallback callback) {
        super(context, R.style.YbDialogStyle);
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
        this.initialValue = initialValue;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Clearing these flags and requesting a visible soft input state lets the keyboard open
        // for the edit field as the dialog appears.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.dialog_number_decimal);

        addButton = (TextView) findViewById(R.id.count_add_button);
        inputEdit = (EditText) findViewById(R.id.count_edit);
        subButton = (TextView) findViewById(R.id.count_sub_button);

        View.OnClickListener addSubClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current text, passing 1.0f as the default to parseFloatOrDefault.
                float maxInitial = ValueHelper.parseFloatOrDefault(inputEdit.getText().toString(), 1.0f);
                if (view == addButton) {
                    // Adds only while below 10^maxIntegerDigits - 1; with 3 digits the limit is
                    // 999, so 998 passes the check and 999 does not.
                    if (maxInitial < Math.pow(10, maxIntegerDigits) - 1) {
                        setValue(PreciseMath.add2(maxInitial, 1));
                    }
                } else if (view == subButton) {
                    // Values of 1 or more go to subtract2 with 1, values between 0 and 1 are set
                    // to 0 (0.4 shows "0"), and 0 or below is left as is.
                    if (maxInitial >= 1) {
                        setValue(PreciseMath.subtract2(maxInitial, 1));
                    } else if (maxInitial > 0) {
                        setValue(0);
                    }
                }
            }
        };
        // Set before the watcher is attached, so the initial value is not filtered by
        // afterTextChanged.
        setValue(initialValue);
        addButton.setOnClickListener(addSubClickListener);
        subButton.setOnClickListener(addSubClickListener);
        inputEdit.addTextChangedListener(this);

        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

    }

    private void setValue(float value) {
        // Whole values drop the fraction: 3.0 shows as "3", 2.5 as "2.5".
        if (value == (int) value) {
            inputEdit.setText(String.valueOf((int) value));
        } else {
            inputEdit.setText(String.valueOf(value));
        }
        inputEdit.setSelection(inputEdit.getText().toString().length());
    }

    @Override
    public void onClick(final View view) {
        // Uses the superclass setter because this class's override only stores the listener.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only the positive button reports a value; the negative button and dismiss() just
                // chain the caller's listener.
                if (callback != null && view == positiveButton) {
                    float total = ValueHelper.parseFloatOrDefault(inputEdit.getText().toString(), 0f);
                    callback.onValue(total);
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }
            }
        });
        // Calls the superclass dismiss, since this class's dismiss() calls onClick and would loop.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Any external dismissal counts as the negative button, so no value is reported.
        onClick(negativeButton);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Range of the latest insertion, written by onTextChanged and used by afterTextChanged to undo
     * it.
     */
    private int changeStart, changeCount;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.changeStart = start;
        this.changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {

        // ".5" becomes "0.5"; editing s inside afterTextChanged runs the watcher again for that
        // change.
        if (s.toString().startsWith(".")) {
            s.insert(0, "0");
        }

        // Split once, before the edits below, so the later checks use this snapshot of the text.
        String[] array = s.toString().split("\\.");
        // Removes the characters just typed: with 2 integer digits, typing 3 after "12" gives
        // start 2 and count 1, and deleting 2 to 3 restores "12".
        if (array.length > 0 && array[0].length() > maxIntegerDigits) {
            s.delete(changeStart, changeStart + changeCount);
        } else if (array.length > 1 && array[1].length() > maxDecimalDigits) {
            s.delete(changeStart, changeStart + changeCount);
        }
        // An emptied field shows "0" instead of nothing.
        if (TextUtils.isEmpty(s.toString())) {
            s.append('0');
        }
        if (array.length > 0) {
            // Strips leading zeros from the integer part but keeps its last digit: "007" loses 2
            // characters to become "7", "000" becomes "0", and "05.3" becomes "5.3".
            if (array[0].startsWith("0")) {
                char[] chars = array[0].toCharArray();
                int removeLength = chars.length - 1;
                for (int i = 0; i < chars.length - 1; i++) {
                    if ('0' != chars[i]) {
                        removeLength = i;
                        break;
                    }
                }
                s.delete(0, removeLength);
            }
        } else {
            if ( ValueHelper.parseFloatOrDefault(s.toString(), 0) == 0 && !s.toString().equals("0")){
                inputEdit.setText("0");
                inputEdit.setSelection(1);
            } else if (s.toString().startsWith("0")) {
                char[] chars = s.toString().toCharArray();
                int removeLength = chars.length - 1;
                for (int i = 0; i < chars.length - 1; i++) {
                    if ('0' != chars[i]) {
                        removeLength = i;
                        break;
                    }
                }
                s.delete(0, removeLength);
            }
        }

    }

    public interface ValueCallback {
        void onValue(float total);
    }
}
