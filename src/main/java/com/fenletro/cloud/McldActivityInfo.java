/*
 * Fills one list from one of two sources chosen by the type extra. For TYPE_INFO it filters the
 * alarm messages already held in mApp.messageMap, right away. Otherwise it sends msgs_get and
 * converts the record replies into McldAlarmMsg. Both paths end in infoAdapt.refresh with mMsgs,
 * and the item click reads mMsgs by position. Only records open playback; a tap on any other type
 * does nothing.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The messages of one kind of the device named by the "SerialNumber" extra, opened by
 * McldActivityDevList.onNewIntent: "type" Constants.TYPE_INFO (2) shows its alarm messages from
 * mApp.messageMap, otherwise (TYPE_PLAY) its record messages from msgs_get. A record opens its
 * playback at its time.
 */
public class McldActivityInfo extends McldActivity {
	private String mSerialNumber;
	private int mType;
	private infoAdapt mInfoAdapt;
	private List<McldAlarmMsg> mMsgs = new ArrayList<McldAlarmMsg>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_info"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_messages"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		// A missing type extra means TYPE_PLAY, which takes the msgs_get path.
		mType = getIntent().getIntExtra("type", Constants.TYPE_PLAY);

		ListView listView = (ListView) findViewById(MResource.getViewIdByName(this, "listview_msgs"));
		mInfoAdapt = new infoAdapt(this, mMsgs);
		mInfoAdapt.setOnListItemClickListener(mOnListItemClickListener);
		listView.setAdapter(mInfoAdapt);

		if (mType == Constants.TYPE_INFO) {
			for (McldAlarmMsg msg : mApp.messageMap.values()) {
				// The serial match ignores case, and every type except record counts as an alarm
				// message here.
				if (msg.getSn().equalsIgnoreCase(mSerialNumber) && !"record".equalsIgnoreCase(msg.getType())) {
					mMsgs.add(msg);
				}
			}
			// newest (highest id) first
			Collections.sort(mMsgs, new Comparator<McldAlarmMsg>() {
				@Override
				public int compare(McldAlarmMsg a, McldAlarmMsg b) {
					// For example, ids 7 and 9 compare as 9 - 7 = 2, so 9 sorts ahead of 7.
					return b.getMsg_id() - a.getMsg_id();
				}
			});
			mInfoAdapt.refresh(mMsgs);
		} else {
			displayProgressDialog();
			mcld_ctx_msgs_get ctx = new mcld_ctx_msgs_get();
			ctx.sn = mSerialNumber;
			ctx.handler = mAgentMsgsGetHandler;
			mApp.mAgent.msgs_get(ctx);
		}
	}

	infoAdapt.OnListItemClickListener mOnListItemClickListener = new infoAdapt.OnListItemClickListener() {
		@Override
		public void onItemClick(int position) {
			McldAlarmMsg msg = mMsgs.get(position);
			if ("record".equalsIgnoreCase(msg.getType())) {
				startActivity(new Intent(McldActivityInfo.this, McldActivityNewPlayBack.class)
						.putExtra("SerialNumber", mSerialNumber).putExtra("time", Long.parseLong(msg.getDate()) * 1000));
			}
		}
	};

	Handler mAgentMsgsGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_msgs_get ret = (mcld_ret_msgs_get) msg.obj;
			if (ret.result == null) {
				// The list is rebuilt from scratch on every reply, so earlier rows are not kept.
				mMsgs = new ArrayList<McldAlarmMsg>();
				for (int i = 0; ret.msgs != null && i < ret.msgs.length; i++) {
					if ("record".equalsIgnoreCase(ret.msgs[i].type)) {
						McldAlarmMsg record = new McldAlarmMsg();
						record.setMsg_id(ret.msgs[i].msg_id);
						record.setSn(ret.msgs[i].sn);
						record.setCode(ret.msgs[i].code);
						record.setType(ret.msgs[i].type);
						// The numeric date is stored as a string, which the click listener parses
						// back.
						record.setDate(ret.msgs[i].date + "");
						record.setHashMap(ret.msgs[i].fields);
						mMsgs.add(record);
					}
				}
				mInfoAdapt.refresh(mMsgs);
			} else {
				MLog.e("ret_msgs_get return " + ret.result);
				Toast.makeText(McldActivityInfo.this, ErrorUtils.getError(McldActivityInfo.this, ret.result),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
