/*
 * Draws a vertical column of consecutive integers with the current one centred between two divider
 * lines, and moves it by one for each row the finger drags. The constructor reads most settings
 * from the layout by attribute name. onMeasure sizes the view to rowNumber rows, and onDraw paints
 * the visible rows shifted by the live drag offset. onTouchEvent turns that offset into step
 * calls, which play the click and notify the listener. Setters change the same fields, then redraw
 * or, where the height changes, request a new layout.
 */
package com.lorrolor.widget.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>滚动数字选择轮: startNumber 到 endNumber, 上下拖动一行改变一格</p>
 * Attributes are read by name, since aapt gives them other ids than those in R.java.
 */
public class NumberPicker extends View {
	private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";

	/**
	 * <p>值改变监听_接口</p>
	 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private int mStartNumber;
	private int mEndNumber;
	private int mCurrentNumber;
	private int mRowNumber;
	private float mTextSize;
	private float mFlagTextSize;
	private float mVerticalSpacing;
	private int mTextColor;
	private int mFlagTextColor;
	private int mDividerLineColor;
	private String mFlagText;
	private String[] mCustomTextArray;
	private Sound mSound;
	private OnValueChangeListener mOnValueChangeListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLastY;
	private float mOffsetY;

	/**
	 * Sizes arrive as whole dp and are scaled here: textSize 16 and verticalSpacing 12 at density
	 * 2 give 32 and 24 px, a 56 px row. currentNumber defaults to startNumber and is not clamped.
	 */
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mStartNumber = attrs.getAttributeIntValue(NAMESPACE, "startNumber", 0);
		mEndNumber = attrs.getAttributeIntValue(NAMESPACE, "endNumber", 0);
		mCurrentNumber = attrs.getAttributeIntValue(NAMESPACE, "currentNumber", mStartNumber);
		mRowNumber = attrs.getAttributeIntValue(NAMESPACE, "rowNumber", 5);
		mTextSize = attrs.getAttributeIntValue(NAMESPACE, "textSize", 16) * density;
		mFlagTextSize = attrs.getAttributeIntValue(NAMESPACE, "flagTextSize", 12) * density;
		mVerticalSpacing = attrs.getAttributeIntValue(NAMESPACE, "verticalSpacing", 12) * density;
		mTextColor = attrs.getAttributeIntValue(NAMESPACE, "textColor", Color.BLACK);
		mFlagTextColor = attrs.getAttributeIntValue(NAMESPACE, "flagTextColor", Color.BLACK);
		mDividerLineColor = attrs.getAttributeIntValue(NAMESPACE, "dividerLineColor", Color.LTGRAY);
		mFlagText = attrs.getAttributeValue(NAMESPACE, "flagText");
		setBackgroundColor(attrs.getAttributeIntValue(NAMESPACE, "backgroundColor", Color.WHITE));
	}

	private float rowHeight() {
		return mTextSize + mVerticalSpacing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly rowNumber rows, e.g. 5 × 56 px = 280 px; resolveSize keeps an exact
		// parent size or caps this at an AT_MOST limit.
		int height = (int) (rowHeight() * mRowNumber);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float row = rowHeight();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(mTextColor);
		// With rowNumber 5, i runs from -2 to 2; numbers outside start..end leave their slot
		// blank.
		for (int i = -mRowNumber / 2; i <= mRowNumber / 2; i++) {
			int number = mCurrentNumber + i;
			if (number < mStartNumber || number > mEndNumber) {
				continue;
			}
			float y = centerY + i * row + mOffsetY + mTextSize / 3;
			canvas.drawText(textOf(number), getWidth() / 2f, y, mPaint);
		}
		mPaint.setColor(mDividerLineColor);
		canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, mPaint);
		canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, mPaint);
		if (mFlagText != null) {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			mPaint.setTextSize(mFlagTextSize);
			mPaint.setColor(mFlagTextColor);
			canvas.drawText(mFlagText, getWidth(), centerY + mFlagTextSize / 3, mPaint);
		}
	}

	/**
	 * Labels come from the custom array indexed from startNumber, e.g. start 1 and number 3 read
	 * element 2; with no array, or past its end, the digits are shown.
	 */
	private String textOf(int number) {
		int index = number - mStartNumber;
		if (mCustomTextArray != null && index >= 0 && index < mCustomTextArray.length) {
			return mCustomTextArray[index];
		}
		return String.valueOf(number);
	}

	/** Dragging up by one row shows the next number, down the previous one. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				mOffsetY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Each time the accumulated drag passes half a row, the value steps and the offset
				// moves back a full row. With a 56 px row, a 30 px upward drag reaches -30, steps
				// forward and leaves +26, so the new number follows the finger from just below
				// centre. At either end of the range stepping stops and the offset only grows
				// until release.
				mOffsetY += event.getY() - mLastY;
				mLastY = event.getY();
				float row = rowHeight();
				while (mOffsetY <= -row / 2 && mCurrentNumber < mEndNumber) {
					mOffsetY += row;
					step(1);
				}
				while (mOffsetY >= row / 2 && mCurrentNumber > mStartNumber) {
					mOffsetY -= row;
					step(-1);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mOffsetY = 0;
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * The click plays only when a Sound is set and the view's sound effects are enabled; the
	 * listener gets old and new values, one apart.
	 */
	private void step(int delta) {
		int oldVal = mCurrentNumber;
		mCurrentNumber += delta;
		if (mSound != null && isSoundEffectsEnabled()) {
			mSound.playSoundEffect();
		}
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldVal, mCurrentNumber);
		}
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.mOnValueChangeListener = listener;
	}

	public void setCustomTextArray(String[] customTextArray) {
		this.mCustomTextArray = customTextArray;
		invalidate();
	}

	/** The current number moves back into range without a change event. */
	public void setEndNumber(int endNumber) {
		this.mEndNumber = endNumber;
		if (mCurrentNumber > endNumber) {
			mCurrentNumber = endNumber;
		}
		invalidate();
	}

	public void setCurrentNumber(int currentNumber) {
		// Clamps into start..end, e.g. 42 in 1..31 becomes 31; no change event fires.
		this.mCurrentNumber = Math.max(mStartNumber, Math.min(currentNumber, mEndNumber));
		invalidate();
	}

	public void setSoundEffect(Sound sound) {
		this.mSound = sound;
	}

	public void setRowNumber(int rowNumber) {
		this.mRowNumber = rowNumber;
		requestLayout();
	}

	public void setTextSize(float dpValue) {
		this.mTextSize = dpValue * getResources().getDisplayMetrics().density;
		// Text size feeds the row height and so the measured height, hence requestLayout; the flag
		// size does not, so setFlagTextSize only redraws.
		requestLayout();
	}

	public void setFlagTextSize(float dpValue) {
		this.mFlagTextSize = dpValue * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void setTextColor(int color) {
		this.mTextColor = color;
		invalidate();
	}

	public void setDividerLineColor(int color) {
		this.mDividerLineColor = color;
		invalidate();
	}

	public void setFlagTextColor(int color) {
		this.mFlagTextColor = color;
		invalidate();
	}

	public void setBackground(int color) {
		setBackgroundColor(color);
	}
}
