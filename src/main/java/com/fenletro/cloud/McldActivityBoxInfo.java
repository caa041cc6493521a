/*
 * Shows, in a pull-to-refresh grid, the devices that mApp.mAgent reports for the encoder whose
 * serial number arrives in the intent, and opens playback for a tapped device. The first load and
 * each pull both call refreshBoxInfo, whose handler stores cls_ipcs and passes the same array to
 * the adapter, so grid positions match the click lookup.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.fenletro.cloud.pull.library.PullToRefreshBase;
import com.fenletro.cloud.pull.library.PullToRefreshGridView;
import com.fenletro.util.MResource;

//兼容编码器的设备列表界面
public class McldActivityBoxInfo extends McldActivity {
	private GridView mGridViewDev;
	private BoxInfoAdapter mBoxInfoAdapter;
	PullToRefreshGridView mPullToRefreshGridView;
	mcld_cls_ipcs[] cls_ipcs;// 设备列表
	String mSerialNumber;// 编码器序列号
	/**
	 * Passes both the encoder serial and the tapped device serial to playback; null slots are
	 * ignored.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (cls_ipcs[position] != null) {
				startActivity(new Intent(McldActivityBoxInfo.this,
						McldActivityNewPlayBack1.class).putExtra(
						"SerialNumber", mSerialNumber).putExtra("SerialNumber1",
						cls_ipcs[position].sn));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_box_info"));
		setActivityTitle(getString(MResource.getStringIdByName(this,
				"mcs_device_list")));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(MResource
				.getViewIdByName(this, "pull_refresh_grid"));
		mGridViewDev = mPullToRefreshGridView.getRefreshableView();
		mGridViewDev.setOnItemClickListener(mOnItemClickListener);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshBoxInfo();
					}
				});
		// The adapter starts while cls_ipcs is still null; the first successful response fills it
		// through refreshBoxinfo.
		mBoxInfoAdapter = new BoxInfoAdapter(this, cls_ipcs, mGridViewDev);
		mGridViewDev.setAdapter(mBoxInfoAdapter);
		// The progress dialog is shown only for the first load; a pull shows the grid's own
		// refresh indicator.
		displayProgressDialog();
		refreshBoxInfo();
	}

	public void refreshBoxInfo() {
		mcld_ctx_ipcs_get ctx = new mcld_ctx_ipcs_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentIpcsGetHandler;
		mApp.mAgent.ipcs_get(ctx);
	}

	Handler mAgentIpcsGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both the dialog and the refresh indicator end on success and on failure, so a failed
			// pull does not leave the grid refreshing.
			dismissProgressDialog();
			mPullToRefreshGridView.onRefreshComplete();
			mcld_ret_ipcs_get ret = (mcld_ret_ipcs_get) msg.obj;
			if (ret.result == null) {
				cls_ipcs = ret.cls_ipcs;
				mBoxInfoAdapter.refreshBoxinfo(ret.cls_ipcs);
			} else {
				Toast.makeText(McldActivityBoxInfo.this,
						ErrorUtils.getError(McldActivityBoxInfo.this, ret.result),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
