/*
 * Adapts a list of McldActivityDevinfo.Data into rows that each show a key beside its value.
 * refreshList can swap the whole list and redraw the rows. A row view is inflated once and reused
 * when the list view passes it back.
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
 * Key/value rows of the about screen.
 */
public class DevinfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<McldActivityDevinfo.Data> mList;

	public DevinfoAdapter(Context context, List<McldActivityDevinfo.Data> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Keeps the caller's list object itself, not a copy, and tells the attached list view to
	 * redraw.
	 */
	public void refreshList(List<McldActivityDevinfo.Data> list) {
		mList = list;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. A reused view just gets its two
		// texts overwritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					MResource.getLayoutIdByName(mContext, "devinfo_item"), parent, false);
		}
		McldActivityDevinfo.Data data = mList.get(position);
		((TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "devinfo_item_key"))).setText(data.getKey());
		((TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "devinfo_item_value"))).setText(data.getValue());
		return convertView;
	}
}
