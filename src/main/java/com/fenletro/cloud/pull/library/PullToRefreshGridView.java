package com.fenletro.cloud.pull.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView under a pull-down-to-refresh header. The grid takes its settings (numColumns,
 * spacing, stretchMode, columnWidth ...) from this element's XML attributes.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The element's own id, background and padding stay on this container only.
		gridView.setId(android.R.id.list);
		gridView.setBackgroundDrawable(null);
		gridView.setPadding(0, 0, 0, 0);
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView gridView = getRefreshableView();
		if (gridView.getAdapter() == null || gridView.getAdapter().isEmpty()) {
			return true;
		}
		View first = gridView.getChildAt(0);
		return gridView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= gridView.getPaddingTop());
	}
}
