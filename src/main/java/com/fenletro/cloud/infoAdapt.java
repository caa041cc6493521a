package com.fenletro.cloud;

/**
 * Placeholder for the info-message list adapter. Only the click interface is used so far
 * (VideoAdapter declares a field of it).
 */
public class infoAdapt {

	public interface OnListItemClickListener {
		void onItemClick(int position);
	}
}
