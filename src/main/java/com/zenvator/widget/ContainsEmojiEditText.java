/*
 * An EditText that watches its own edits and deletes any just-inserted text containing emoji or
 * matching an optional regex filter. onTextChanged records the position and length of the inserted
 * range, and afterTextChanged tests that range and removes it from the Editable. It also swaps its
 * key listener and ellipsize with the enabled state, and keeps the parent from intercepting
 * touches while the text can scroll.
 */
package com.zenvator.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zenvator.image.EmojiChecker;

import java.util.regex.Pattern;

public class ContainsEmojiEditText extends EditText implements TextWatcher {

	public ContainsEmojiEditText(Context context) {
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private KeyListener keyListener;

	private TextUtils.TruncateAt ellipsize;

	private void init() {

		// Captured once at construction so setEnabled can restore the original key listener and
		// ellipsize later.
		keyListener = getKeyListener();
		ellipsize = getEllipsize();

		addTextChangedListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Enabled clears ellipsize and restores the saved key listener; disabled brings back the
		// saved ellipsize and removes the key listener so typing is blocked.
		setEllipsize(enabled ? null : ellipsize);
		setKeyListener(enabled ? keyListener : null);
	}

	private String subSequence;
	private int changeStart;
	private int changeCount;

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		this.changeStart = start;
		this.changeCount = count;
		// Keeps only the inserted text: 3 characters typed at index 5 store text[5, 8), and a pure
		// deletion stores an empty string.
		subSequence = text.subSequence(changeStart, count + changeStart).toString();
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable editable) {

		// Remove inserted text that contains emoji or matches the filter
		if (EmojiChecker.containsEmoji(subSequence)
				|| (filterPattern != null && filterPattern.matcher(subSequence).find())) {

			// The recorded range is removed as one piece.
			editable.delete(changeStart, changeStart + changeCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean onTouchEvent = super.onTouchEvent(event);

		// While the text can scroll, the parent is asked not to intercept, so drags scroll the
		// text; ACTION_UP gives interception back.
		if (canScrollText()) {
			getParent().requestDisallowInterceptTouchEvent(true);

			if (event.getAction() == MotionEvent.ACTION_UP) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}

		return onTouchEvent;
	}

	private boolean canScrollText() {

		int scrollY = getScrollY();
		int scrollRange = getLayout().getHeight()
				- (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());

		// A range of 0 means the text fits; otherwise scrolling counts as possible unless the view
		// is at the top and at the bottom at once.
		return scrollRange == 0 ? false : (scrollY > 0 || scrollY < scrollRange - 1);
	}

	private Pattern filterPattern;

	public void setFilter(String pattern) {

		// An empty or null pattern clears the filter; an invalid one makes Pattern.compile throw
		// PatternSyntaxException.
		filterPattern = TextUtils.isEmpty(pattern) ? null : Pattern.compile(pattern);
	}
}
