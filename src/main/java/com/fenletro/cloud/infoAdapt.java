/*
 * A list adapter over McldAlarmMsg rows for the message list. Each row shows the message time and
 * a line that describes it. getView reuses convertView, fills both text views and sets a click
 * listener that passes the row position on. refresh swaps the list and tells the list view to
 * redraw, so callers change the data only through it.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.util.List;

/**
 * Rows of McldActivityInfo: one message each, its date and its kind (the duration of a record,
 * motion or io for an alarm, else the code). A tap on a row goes to the OnListItemClickListener.
 */
public class infoAdapt extends BaseAdapter {

	public interface OnListItemClickListener {
		void onItemClick(int position);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Must not be null: getCount reads its size.
	 */
	private List<McldAlarmMsg> mList;
	private OnListItemClickListener mListener;

	public infoAdapt(Context context, List<McldAlarmMsg> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * The list is replaced rather than copied, so later changes to the passed list show up at the
	 * next redraw.
	 */
	public void refresh(List<McldAlarmMsg> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views, and its text and listener are overwritten below.
		if (convertView == null) {
			convertView = mInflater.inflate(MResource.getLayoutIdByName(mContext, "info_item"), null);
		}
		McldAlarmMsg msg = mList.get(position);
		TextView date = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "textview_date"));
		TextView info = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "textview_info"));
		// the date is text of the seconds (PickService)
		date.setText(VideoAdapter.paserTime(Long.parseLong(msg.getDate())));
		// video_length is read only when the message has a hash map; a null map counts as no
		// length.
		String length = msg.getHashMap() == null ? null : msg.getHashMap().get("video_length");
		// A record with a non-empty length shows its duration. Otherwise motion_alert and io_alert
		// get their own labels, and any other code is shown as it is. A non-numeric length makes
		// parseLong throw.
		if ("record".equalsIgnoreCase(msg.getType()) && length != null && length.length() != 0) {
			info.setText(MResource.getStringValueByName(mContext, "mcs_duration") + "：" + VideoAdapter.msToTime(Long.parseLong(length)));
		} else if ("motion_alert".equalsIgnoreCase(msg.getCode())) {
			info.setText(MResource.getStringValueByName(mContext, "mcs_motion"));
		} else if ("io_alert".equalsIgnoreCase(msg.getCode())) {
			info.setText(MResource.getStringValueByName(mContext, "mcs_io"));
		} else {
			info.setText(msg.getCode());
		}
		// A new listener is set on every bind, so a recycled row reports its current position and
		// not the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}
