/*
 * A stepper for a decimal with at most four integer and two decimal digits, built from
 * view_number_decimal. The buttons step the shown number by 1, a click on the number opens
 * DecimalInputDialog, and each change made through setNumberDecimal stores value, redraws the text
 * and notifies the listener. Typed text is only length-checked by the TextWatcher and reaches
 * value when the next button click parses it.
 */
package com.zenvator.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLinearLayout;
import com.zenvator.image.PreciseMath;
import com.zenvator.image.ValueHelper;
import com.zenvator.library.R;

public class NumberDecimalView extends AutoLinearLayout implements TextWatcher, View.OnClickListener {
    private TextView addButton;
    private TextView subButton;
    private TextView editText;

    private float value;
    private int changeStart;
    private int changeCount;
    private ValueChangeListener changeListener;

    public NumberDecimalView(Context context) {
        super(context);
        initView();
    }

    public NumberDecimalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public NumberDecimalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_number_decimal, this);
        addButton = (TextView) findViewById(R.id.count_add_button);
        editText = (TextView) findViewById(R.id.count_edit);
        subButton = (TextView) findViewById(R.id.count_sub_button);

        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Text that does not parse falls back to the last value set through setNumberDecimal.
        float value = ValueHelper.parseFloatOrDefault(editText.getText().toString(), this.value);
        if(v == addButton) {
            // Stepping up stops below 9999, so 9998.5 becomes 9999.5 but 9999 stays.
            if(value < (Math.pow(10, 4) - 1)) {
                setNumberDecimal(PreciseMath.add2(value, 1.0F));
            }
        }else if(v == subButton) {
            if(value >= 1) {
                setNumberDecimal(PreciseMath.subtract2(value, 1.0F));
            }else if(value >= 0) {
                setNumberDecimal(0);
            }
        } else if (v == editText) {
            // The dialog starts from the stored value, not the parsed text, and its result goes
            // through setNumberDecimal.
            DecimalInputDialog.showDecimalDialog(getContext(), 4, 2,this.value, new DecimalInputDialog.ValueCallback() {
                @Override
                public void onValue(float value) {
                    NumberDecimalView.this.setNumberDecimal(value);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Records where the latest edit happened and how many characters it added, so
        // afterTextChanged can remove them.
        changeStart = start;
        changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // At most 4 integer digits and 2 decimal digits; undo the last change otherwise
        String[] arr = s.toString().split("\\.");
        // split drops trailing empty pieces, so "12." gives one piece and "." gives none, which
        // the length checks allow for. Deleting or appending here re-enters this watcher with the
        // new text.
        if((arr.length > 0 && arr[0].length() > 4) || (arr.length > 1 && arr[1].length() > 2)) {
            s.delete(changeStart, changeStart + changeCount);
        }
        if(TextUtils.isEmpty(s.toString())) {
            s.append('0');
        }
    }

    public void setNumberDecimal(float value) {
        this.value = value;
        // Whole numbers are shown without a decimal point, e.g. 3.0 as "3", while 2.5 stays "2.5".
        int val = (int) value;
        if(value == val) {
            editText.setText(String.valueOf(val));
        } else {
            editText.setText(String.valueOf(value));
        }
        if(changeListener != null) {
            changeListener.onNumberDecimalChanged(value);
        }
    }

    public void setOnNumberDecimalChangeListener(ValueChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface ValueChangeListener{
        void onNumberDecimalChanged(float value);
    }
}
