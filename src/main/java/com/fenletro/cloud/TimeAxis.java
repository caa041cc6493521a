/*
 * Draws a horizontal time ruler and shades the ten-minute slots that hold recorded segments. Each
 * day spans two screen widths with 144 ten-minute ticks, starting half a screen width in, so
 * drawing reaches well past the screen width. setTimeDay clears the slot marks and marks one slot
 * per segment start. setTimeMinute adds marks on top of the old ones. Both store the segment
 * array, and onDraw shades marked slots once an array has been stored.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 类说明：时间轴布局
 * 
 **/
public class TimeAxis extends View {
	final int TIME_FOR_DAY = 1;
	final int TIME_FOR_HOUR = 2;
	final int TIME_FOR_MINUTE = 3;
	/**
	 * setTimeDay clears the marks of the day shown before; setTimeMinute only sets entries to 1.
	 */
	int mExist[] = new int[24 * (60 / 10)]; // 用来标记当前时间轴上有没有录像片段，默认是24小时，最小单位是10分钟
	private Paint paint;
	/**
	 * Screen width in pixels, read once at construction; every horizontal position is derived from
	 * it.
	 */
	private float mMaxX;

	float SCALE;
	private int mDays = 1;
	/**
	 * Pixel width of one ten-minute slot: with a 1080-pixel screen, 2 * 1080 / 144 = 15.
	 */
	float xSegSize;
	int color = 0;
	mcld_cls_segs[] cls_segs;

	public TimeAxis(Context context) {
		this(context, null);
	}

	public TimeAxis(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	int mTime_status = TIME_FOR_DAY;

	/**
	 * The context must be an Activity, or the cast below throws ClassCastException; days of 0
	 * keeps the default of one day.
	 */
	public TimeAxis(Context context, AttributeSet attrs, int defStyle, int days) {
		super(context, attrs, defStyle);
		paint = new Paint();
		if (days != 0) {
			mDays = days;
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mMaxX = dm.widthPixels;
		SCALE = getResources().getDisplayMetrics().density;
		xSegSize = 2 * mMaxX / (24 * 6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The centre line is drawn at y / 2, which is 20 pixels above the view's middle; ticks
		// hang below it and slot shading sits above it.
		int y = getHeight() - 40;
		float xSpace;
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setColor(0xFF0076EE);
		// A non-zero custom colour reaches only the centre line, because the tick loop sets its
		// own colour on every pass.
		if (color != 0) {
			paint.setColor(color);
		}
		// 画“竖条”的中心线
		canvas.drawLine((float) ((0.5) * mMaxX), y / 2, (float) ((0.5 + 2 * mDays) * mMaxX), y / 2, paint);
		paint.setStrokeWidth(3);

		// 刻度线
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		xSpace = 2 * mMaxX / (24 * 6);
		for (int i = 0; i < mDays * (24 * 6) + 1; i++) {
			paint.setColor(0xFF0076EE);
			if (i % 6 == 0) { // 小时刻度
				// 在时间轴上显示时间刻度"|"
				canvas.drawLine(i * xSpace + (float) ((0.5) * mMaxX), y / 2,
						i * xSpace + (float) ((0.5) * mMaxX), y / 2 + 30,
						paint);
				paint.setColor(0xFFFFFFFF);
				// 显示小时时间在时间轴"|"下
				String hour = String.format("%02d", i / 6 % 24);
				String strTime = hour + ":00";
				float offWidth = paint.measureText(strTime);
				canvas.drawText(strTime, (float) ((0.5) * mMaxX + i * xSpace
						- offWidth / 2), y / 2 + offWidth / 2 + 30,
						paint);
			} else {
				canvas.drawLine(i * xSpace + (float) ((0.5) * mMaxX), y / 2,
						i * xSpace + (float) ((0.5) * mMaxX), y / 2 + 15,
						paint);
			}
		}

		// 画录像时间片
		if (cls_segs != null) {
			for (int i = 0; i < mExist.length; i++) {
				if (mExist[i] == 1) {
					float position = xSegSize * i;
					paint.setColor(0x330076EE);
					canvas.drawRect(
							(float) (position + 0.5 * mMaxX),
							y / 2 - 20 * SCALE - 0.5f,
							(float) (position + 0.5 * mMaxX + xSegSize), y / 2,
							paint);
				}
			}
		}
	}

	public void setColor(int color) {
		this.color = color;
	}

	public synchronized void setTimeDay(mcld_cls_segs[] searchRsp, long start) {
		mTime_status = TIME_FOR_DAY;
		java.util.Arrays.fill(mExist, 0);
		if (searchRsp != null) {
			cls_segs = searchRsp;
			for (int i = 0; i < searchRsp.length; i++) {
				long start_time = searchRsp[i].start_time;
				// Times are in milliseconds and the difference is cut to whole ten-minute slots: a
				// segment 35 minutes after start gives 2,100,000 / 600,000 = 3. Offsets must fall
				// in 0 to 143, or the array write throws.
				int offset = (int) ((start_time - start) / (1000 * 60 * 10));
				mExist[offset] = 1;
			}
		}
		postInvalidate();
	}

	public synchronized void setTimeHour(mcld_cls_segs[] searchRsp, long start) {
		mTime_status = TIME_FOR_HOUR;
	}

	public synchronized void setTimeMinute(mcld_cls_segs[] searchRsp, long start) {
		mTime_status = TIME_FOR_MINUTE;
		// A null array leaves marks and segments unchanged and requests no redraw.
		if (searchRsp != null) {
			cls_segs = searchRsp;
			for (int i = 0; i < searchRsp.length; i++) {
				long start_time = searchRsp[i].start_time;
				int offset = (int) ((start_time - start) / (1000 * 60 * 10));
				mExist[offset] = 1;
			}
			postInvalidate();
		}
	}
}
