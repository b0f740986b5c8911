/*
 * Shows a dialog for a non-negative whole number of at most maxDigits digits, typed into a field
 * or stepped with plus and minus buttons. A TextWatcher keeps the field normalised: it drops input
 * beyond maxDigits, turns empty or all-zero text into "0", and strips leading zeros. Closing goes
 * through onClick, which passes the parsed value to the listener only for the positive button and
 * then forwards to any dismiss listener the caller set.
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

import com.zenvator.image.ValueHelper;
import com.zenvator.library.R;

public class NumberInputDialog extends Dialog implements TextWatcher, View.OnClickListener {
	public interface OnNumberSelectedListener {
		void onNumberSelected(int number);
	}

	public static void showNumberDialog(Context context, int maxDigits, int initialValue, OnNumberSelectedListener listener) {
		NumberInputDialog dialog = new NumberInputDialog(context, maxDigits, initialValue, listener);
		dialog.show();
	}

	private DialogInterface.OnDismissListener mDismissListener;

	private Button mNegativeButton;
	private Button mPositiveButton;
	private EditText inputField;
	private TextView addButton;
	private TextView subButton;
	private int maxDigits = Integer.MAX_VALUE;
	private int initialValue;
	private OnNumberSelectedListener listener;

	/**
	 * The start and length of the latest edit, saved by onTextChanged so afterTextChanged can
	 * remove exactly that insertion.
	 */
	private int changeStart;

	private int changeCount;

	private NumberInputDialog(Context context, int maxDigits, int initialValue, OnNumberSelectedListener listener) {
		super(context, R.style.YbDialogStyle);
		this.maxDigits = maxDigits;
		this.initialValue = initialValue;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Clearing these flags and asking for a visible soft input lets the keyboard open with the
		// dialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(R.layout.dialog_number);
		addButton = (TextView) findViewById(R.id.count_add_button);
		inputField = (EditText) findViewById(R.id.count_edit);
		subButton = (TextView) findViewById(R.id.count_sub_button);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentCount = ValueHelper.parseIntOrDefault(inputField.getText().toString(), 0);
				if (v == addButton) {
					// The largest value with maxDigits digits is 10^maxDigits - 1, so with 3
					// digits plus stops at 999; minus stops at 0.
					if (currentCount < Math.pow(10, maxDigits) - 1) {
						setValue(currentCount + 1);
					}
				} else if (v == subButton) {
					if (currentCount > 0) {
						setValue(currentCount - 1);
					}
				}

			}
		};

		// Set before the watcher is added, so the initial value is not put through normalisation.
		setValue(initialValue);
		addButton.setOnClickListener(onClickListener);
		subButton.setOnClickListener(onClickListener);
		inputField.addTextChangedListener(this);

		mNegativeButton = (Button) findViewById(R.id.b_negative);
		mPositiveButton = (Button) findViewById(R.id.b_positive);
		mNegativeButton.setOnClickListener(this);
		mPositiveButton.setOnClickListener(this);
	}

	private void setValue(int value) {
		inputField.setText(String.valueOf(value));
		// Moves the caret to the end so further typing appends.
		inputField.setSelection(inputField.getText().toString().length());
	}

	@Override
	public void onClick(final View view) {
		// The wrapper captures the clicked view; only the positive button reports the field's
		// value, parsed with 0 as the default.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (listener != null && view == mPositiveButton) {
					int currentCount = ValueHelper.parseIntOrDefault(inputField.getText().toString(), 0);
					listener.onNumberSelected(currentCount);
				}
				if (mDismissListener != null) {
					mDismissListener.onDismiss(dialogInterface);
				}
			}
		});
		super.dismiss();
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		mDismissListener = dismissListener;
	}

	@Override
	public void dismiss() {
		// Any dismiss from code counts as a negative click, so no number is reported.
		onClick(mNegativeButton);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.changeStart = start;
		this.changeCount = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Removes the edit that pushed the text over the limit: with maxDigits 3, typing 4 after
		// "123" gives start 3 and count 1, so delete(3, 4) leaves "123".
		if (s.toString().length() > maxDigits) {
			s.delete(changeStart, changeStart + changeCount);
		}

		// Changing the Editable here makes the watcher run again, so each step leaves text the
		// next pass can handle.
		if (TextUtils.isEmpty(s.toString())) {
			s.append('0');
		}

		// Text that parses to zero but is not exactly "0", such as "00", is replaced by "0" with
		// the caret after it.
		if (ValueHelper.parseIntOrDefault(s.toString(), 0) == 0 && !s.toString().equals("0")) {
			inputField.setText("0");
			inputField.setSelection(1);
			return;
		}

		if (s.toString().startsWith("0")) {
			char[] chars = s.toString().toCharArray();
			int index = chars.length - 1;
			// The last character is never checked, so at least one digit remains: "007" gives
			// index 2 and becomes "7".
			for (int i = 0; i < chars.length - 1; i++) {
				if ('0' != chars[i]) {
					index = i;
					break;
				}
			}
			s.delete(0, index);
			return;
		}
	}
}
