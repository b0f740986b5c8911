/*
 * Draws a row of circles, one per item, with a highlighted circle at the selected index, and sizes
 * itself to fit them. The attribute constructor reads colors, fill or stroke types, radius and
 * spacing. initPaints then styles the two paints and shrinks the drawn radii for stroked styles.
 * onDraw paints count inactive circles and then the active one over them. setCount and setSeletion
 * update state and redraw, and setCount hides the view for fewer than two items.
 */
package com.zenvator.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.autolayout.utils.DimenHelper;
import com.zenvator.library.R;

public class CircleFlowIndicator extends View {
	/**
	 * radius sets positions and measured size; inactiveRadius and activeRadius are the radii
	 * actually drawn and may be reduced by half a stroke width.
	 */
	private float radius = 4.0f;
	private float inactiveRadius = 4.0f;
	private float activeRadius = 4.0f;
	/**
	 * After the attribute constructor this holds the center-to-center step, but the one-argument
	 * constructor leaves it at 4.
	 */
	private float spacing = 4.0f;

	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int selection = 0;
	private int count = 3;

	public CircleFlowIndicator(Context context) {
		super(context);

		// Active type 1 gives a filled active dot; inactive type 0 gives stroked rings.
		initPaints(Color.WHITE, Color.WHITE, 1, 0);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);

		final int activeType = array.getInt(R.styleable.CircleFlowIndicator_activeType, 1);
		final int activeColor = array.getColor(R.styleable.CircleFlowIndicator_activeColor, Color.WHITE);

		final int inactiveType = array.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0);
		// The default masks the alpha of white, giving a translucent white.
		final int inactiveColor = array.getColor(R.styleable.CircleFlowIndicator_inactiveColor, Color.WHITE & 0x44ffffff);

		// A px value is detected by DimenHelper and passed through AutoLayoutHelper.scale; other
		// units use the platform conversion in getDimension.
		if (DimenHelper.isPxValue(array.peekValue(R.styleable.CircleFlowIndicator_radius))) {
			radius = AutoLayoutHelper.scale(array.getDimensionPixelOffset(R.styleable.CircleFlowIndicator_radius, 4));
		} else {
			radius = array.getDimension(R.styleable.CircleFlowIndicator_radius, 4.0f);
		}
		activeRadius = inactiveRadius = radius;

		if (DimenHelper.isPxValue(array.peekValue(R.styleable.CircleFlowIndicator_spacing))) {
			spacing = AutoLayoutHelper.scale(array.getDimensionPixelOffset(R.styleable.CircleFlowIndicator_spacing, 4));
		} else {
			spacing = array.getDimension(R.styleable.CircleFlowIndicator_spacing, 4.0f);
		}
		// Turns the gap into a center-to-center step: radius 4 and gap 4 give a spacing of 12.
		spacing += 2 * activeRadius;

		initPaints(activeColor, inactiveColor, activeType, inactiveType);

		array.recycle();
	}

	private void initPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {

		if (inactiveType != 1) {
			strokePaint.setStyle(Paint.Style.STROKE);
			// A stroke width of 0 is a hairline, taken as one physical pixel in density units.
			// Half of it is taken off the radius so the ring stays inside radius; density 2 gives
			// width 0.5, turning radius 4 into 3.75.
			float strokeWidth = strokePaint.getStrokeWidth();
			if (strokeWidth == 0) {
				strokeWidth = 1.0f / getResources().getDisplayMetrics().density;
			}
			inactiveRadius -= strokeWidth / 2;
		} else {
			strokePaint.setStyle(Paint.Style.FILL);
		}
		strokePaint.setColor(inactiveColor);

		if (activeType == 0) {
			fillPaint.setStyle(Paint.Style.STROKE);
			float strokeWidth = strokePaint.getStrokeWidth();
			if (strokeWidth == 0) {
				strokeWidth = 1.0f / getResources().getDisplayMetrics().density;
			}
			activeRadius -= strokeWidth / 2;
		} else {
			fillPaint.setStyle(Paint.Style.FILL);
		}
		fillPaint.setColor(activeColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int dx = getPaddingLeft();
		for (int iLoop = 0; iLoop < count; iLoop++) {
			// Circle i is centered at left padding plus radius plus i steps; radius 4, spacing 12
			// and no padding give centers 4, 16 and 28.
			float x = dx + radius + (iLoop * spacing)+0;
			canvas.drawCircle(x, getPaddingTop() + radius, inactiveRadius, strokePaint);
		}

		// Drawn after the loop so the active circle covers the inactive one at the same position.
		float cx = dx + radius + (selection * spacing)+0;
		canvas.drawCircle(cx, getPaddingTop() + radius, activeRadius, fillPaint);
	}

	public void setCount(int count) {
		this.count = count;

		// A count of 0 or 1 sets GONE, so the view also stops taking layout space.
		setVisibility(count > 1 ? View.VISIBLE : View.GONE);

		invalidate();
	}

	public int getCount() {
		return count;
	}

	public void setSeletion(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		// Unless the width is fixed, it is padding plus one diameter plus count minus 1 steps:
		// radius 4, spacing 12 and count 3 give 8 + 24 = 32, capped by the spec size under
		// AT_MOST.
		if (specMode != MeasureSpec.EXACTLY) {
			result = (int) (getPaddingLeft() + getPaddingRight()
					+ (radius * 2) + (count - 1) * spacing);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// One diameter plus padding plus one pixel, e.g. 9 for radius 4 with no padding.
			result = (int) (getPaddingTop() + getPaddingBottom()
					+ (radius * 2) + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Only the color changes; the fill or stroke style chosen in initPaints stays.
	 */
	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}
}
