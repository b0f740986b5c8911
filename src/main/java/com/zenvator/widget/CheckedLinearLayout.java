/*
 * A linear layout that acts as a Checkable, reports state_checked in its drawable state, and
 * pushes its checked and enabled values down to every descendant. setChecked stores the flag,
 * walks the whole child tree setting each Checkable found, then refreshes its own drawable state.
 * setEnabled makes the same kind of walk, calling setEnabled on every descendant.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.zenvator.autolayout.AutoLinearLayout;

public class CheckedLinearLayout extends AutoLinearLayout implements
		Checkable {

    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    /**
     * enabled starts true, so the first setEnabled(false) differs from it and triggers the walk;
     * checked starts false.
     */
    private boolean checked, enabled = true;

    public CheckedLinearLayout(Context context) {
		super(context);
	}
	
	public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }

        return drawableState;
    }

    private void setChildChecked(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each child is handled and then recursed into, so Checkables at any depth follow this
            // layout; a view that is not a ViewGroup ends the recursion.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {

                View v = group.getChildAt(i);

                if (v instanceof Checkable) {
                    ((Checkable) v).setChecked(checked);
                }

                setChildChecked(v);
            }
        }
    }

    private void setChildEnabled(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {

                View v = group.getChildAt(i);
                v.setEnabled(enabled);
                setChildEnabled(v);
            }
        }
    }

	@Override
	public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            setChildChecked(this);
            refreshDrawableState();
        }
	}

    @Override
    public void setEnabled(boolean enabled) {
        // The layout itself is always updated, but descendants are walked only when the value
        // differs from the cached field. A repeated call with the same value therefore leaves
        // children that were changed directly as they are.
        super.setEnabled(enabled);

        if (this.enabled != enabled) {
            this.enabled = enabled;
            setChildEnabled(this);
        }
    }

    @Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
