/*
 * A drawn on/off switch of 60 by 30 dp. Its state is mChecked; performClick flips it through
 * setChecked, which redraws and notifies the listener. onDraw paints a rounded track in the
 * state's colour, a white knob at one end, and the ON or OFF label centred in the space the knob
 * leaves free.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenletro.util.MResource;

/**
 * An on/off switch: a green track with the knob on the right and "ON" when checked, a grey track
 * with the knob on the left and "OFF" when not. A tap toggles it and calls OnChanged.
 */
public class SwitcherButton extends View {

	public interface onCheckChangeListener {
		void OnChanged(SwitcherButton switcherButton, boolean checked);
	}

	private static final int COLOR_ON = 0xFF43A047;
	private static final int COLOR_OFF = 0xFFB0B0B0;

	/**
	 * Starts unchecked; no XML attribute sets it.
	 */
	private boolean mChecked = false;
	private onCheckChangeListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private String mTextOn;
	private String mTextOff;

	public SwitcherButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the view clickable, so a tap reaches performClick.
		setClickable(true);
		mTextOn = MResource.getStringValueByName(context, "views_switcher_on");
		mTextOff = MResource.getStringValueByName(context, "views_switcher_off");
	}

	public void setOnCheckChangeListener(onCheckChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the state and always tells the listener, so views tied to the switch follow it.
	 */
	public void setChecked(boolean checked) {
		// The listener is called even when the state does not change, so setting a switch to its
		// current value still fires OnChanged.
		mChecked = checked;
		invalidate();
		if (mListener != null) {
			mListener.OnChanged(this, mChecked);
		}
	}

	@Override
	public boolean performClick() {
		// super.performClick still runs any OnClickListener and the accessibility event before the
		// toggle.
		super.performClick();
		setChecked(!mChecked);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// At a density of 2, the wanted size is 120 by 60 px; the + 0.5f rounds instead of
		// truncating.
		setMeasuredDimension(resolveSize((int) (60 * density + 0.5f), widthMeasureSpec),
				resolveSize((int) (30 * density + 0.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A radius of half the height makes both track ends full semicircles.
		float r = h / 2;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);

		// The knob centre sits one radius in from the checked side's end, so the knob fills that
		// semicircle.
		float knobX = mChecked ? w - r : r;
		mPaint.setColor(0xFFFFFFFF);
		// A radius 3 px smaller leaves a thin ring of track colour around the knob.
		canvas.drawCircle(knobX, r, r - 3, mPaint);

		mPaint.setColor(mChecked ? 0xFFFFFFFF : 0xFF505050);
		mPaint.setTextSize(h * 0.4f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The text is centred in the part the knob leaves free. With w=120 and h=60 (r=30), ON is
		// drawn at x=30 and OFF at x=90.
		float textX = mChecked ? (w - 2 * r) / 2 : 2 * r + (w - 2 * r) / 2;
		// The baseline is moved so the text sits centred on the middle line, because ascent is
		// negative.
		float textY = r - (mPaint.descent() + mPaint.ascent()) / 2;
		canvas.drawText(mChecked ? mTextOn : mTextOff, textX, textY, mPaint);
	}
}
