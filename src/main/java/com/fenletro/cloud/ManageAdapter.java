/*
 * Turns the caller's list of McldInfoCb into one text row per entry, showing the name from
 * getmName. It reads the list live on each call and reuses recycled row views. The rows follow
 * changes to the list only after the caller notifies.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.util.MResource;

import java.util.ArrayList;

/**
 * The rows of the device manage list, one per McldInfoCb name. It shows the caller's own list, so
 * the caller adds rows and calls notifyDataSetChanged. Rows take no clicks themselves; the list's
 * OnItemClickListener handles them.
 */
public class ManageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<McldInfoCb> mList;

	public ManageAdapter(Context context, ArrayList<McldInfoCb> list) {
		mContext = context;
		mList = list;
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
		// The id is just the position, so it does not stay with an entry when the list shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent so the row gets its layout params, but not attached,
			// because the list view attaches it itself.
			convertView = LayoutInflater.from(mContext).inflate(
					MResource.getLayoutIdByName(mContext, "manage_item"), parent, false);
		}
		TextView name = (TextView) convertView.findViewById(MResource.getViewIdByName(mContext, "manage_item_name"));
		name.setText(mList.get(position).getmName());
		return convertView;
	}
}
