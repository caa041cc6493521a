/*
 * A ListView that reports the full height of its rows, so a surrounding scroll view does the
 * scrolling.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures at the full height of its rows, so it does not scroll by itself and
 * can sit inside a scrolling page.
 */
public class McldListView extends ListView {

	public McldListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within the 30 bits a MeasureSpec has for size, because the
		// top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
