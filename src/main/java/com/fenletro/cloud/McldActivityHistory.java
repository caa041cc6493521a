/*
 * Requests the device's messages once on create and keeps only those of type record or alert. The
 * handler builds a new list, stores it in mMsgs and passes that same list to VideoAdapter.refresh.
 * The click listener indexes mMsgs by position, so it reads the list just handed to the adapter.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages tab of McldActivityTabVideo: the record and alarm messages of the device named by the
 * "SerialNumber" extra, newest first. Tapping one opens McldActivityNewPlayBack at its time
 * ("time" extra, ms).
 */
public class McldActivityHistory extends McldActivity {
	private String mSerialNumber;
	private GridView mGridView;
	private VideoAdapter mVideoAdapter;
	private List<mcld_msg> mMsgs = new ArrayList<mcld_msg>();
	/**
	 * Handed to VideoAdapter at construction; this class only creates it.
	 */
	private List<String> mTokens = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_history"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mGridView = (GridView) findViewById(MResource.getViewIdByName(this, "gridview_video"));
		mVideoAdapter = new VideoAdapter(this, mMsgs, mDisplayMetrics, mGridView, mApp, mTokens);
		mGridView.setAdapter(mVideoAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);

		// no progress dialog: a tab's child has no window of its own for it
		mcld_ctx_msgs_get ctx = new mcld_ctx_msgs_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentMsgsGetHandler;
		mApp.mAgent.msgs_get(ctx);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startActivity(new Intent(McldActivityHistory.this, McldActivityNewPlayBack.class)
					.putExtra("SerialNumber", mSerialNumber).putExtra("time", mMsgs.get(position).date * 1000));
		}
	};

	Handler mAgentMsgsGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mcld_ret_msgs_get ret = (mcld_ret_msgs_get) msg.obj;
			if (ret.result == null) {
				List<mcld_msg> msgs = new ArrayList<mcld_msg>();
				for (int i = 0; ret.msgs != null && i < ret.msgs.length; i++) {
					// Types are matched exactly, case included; any other type is left out.
					if ("record".equals(ret.msgs[i].type) || "alert".equals(ret.msgs[i].type)) {
						msgs.add(ret.msgs[i]);
					}
				}
				// An empty or missing msgs array gives an empty grid.
				mMsgs = msgs;
				mVideoAdapter.refresh(mMsgs);
			} else {
				MLog.e("ret_msgs_get return " + ret.result);
				Toast.makeText(McldActivityHistory.this, ErrorUtils.getError(McldActivityHistory.this, ret.result),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
