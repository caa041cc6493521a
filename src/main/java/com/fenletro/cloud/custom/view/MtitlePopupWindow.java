/*
 * A focusable popup that lists text rows. changeData replaces all rows with one inflated
 * popup_title_item per label and binds each row's position. A tap dismisses the popup first and
 * then reports the position to the listener, if there is one.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.List;

/**
 * The title-bar menu: one row per item. A tap dismisses the popup and passes the row's position.
 */
public class MtitlePopupWindow extends PopupWindow {

	public interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(int position);
	}

	private Context mContext;
	private LinearLayout mLayoutItems;
	private OnPopupWindowClickListener mListener;

	public MtitlePopupWindow(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(MResource.getLayoutIdByName(context, "popup_title_menu"), null);
		mLayoutItems = (LinearLayout) view.findViewById(MResource.getViewIdByName(context, "popup_title_items"));
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable, touchable outside and having a background together let a touch outside
		// the popup dismiss it; the transparent background adds no visible frame.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
		mListener = listener;
	}

	/**
	 * Replaces the rows with these labels.
	 */
	public void changeData(List<String> items) {
		// Old rows are removed first, so calling changeData twice does not add rows on top of the
		// old ones.
		mLayoutItems.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < items.size(); i++) {
			// Inflated against mLayoutItems so the row's layout parameters apply, but with false
			// so addView attaches it only once.
			TextView item = (TextView) inflater.inflate(MResource.getLayoutIdByName(mContext, "popup_title_item"), mLayoutItems, false);
			item.setText(items.get(i));
			// Copied to a final local because the click listener needs the index of its own row.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the callback, so a listener that opens another window is
					// not covered by this popup.
					dismiss();
					if (mListener != null) {
						mListener.onPopupWindowItemClick(position);
					}
				}
			});
			mLayoutItems.addView(item);
		}
	}
}
