/*
 * Shows and edits a device's notification settings with two switches. onCreate requests the
 * current filter, and mAgentNotifyGetHandler stores it and sets the switches. Each switch change
 * then writes into that stored filter, and the apply button sends the whole filter back with
 * notification_set. The switches show the inverse of the filter flags: a checked switch means the
 * matching record or alert flag is false.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MResource;

public class McldActivityNotification extends McldActivity implements
		SwitcherButton.onCheckChangeListener, View.OnClickListener {

	/**
	 * Switch tied to the filter's record flag; mAlarmSwitcherButton is tied to the alert flag.
	 */
	SwitcherButton mVedioSwitcherButton;
	SwitcherButton mAlarmSwitcherButton;

	Button mApplyButton;
	String mSerialNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm_notification"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_notification_center"));
		setActivityBackEvent();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		mVedioSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(
				this, "switcher_notify_video"));
		mAlarmSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(
				this, "switcher_notify_alarm"));
		mApplyButton = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));

		mVedioSwitcherButton.setOnCheckChangeListener(this);
		mAlarmSwitcherButton.setOnCheckChangeListener(this);
		mApplyButton.setOnClickListener(this);

		displayProgressDialog();
		getNotificationInfo();
	}

	private void getNotificationInfo() {
		mcld_ctx_notification_get ctx_notification_get = new mcld_ctx_notification_get();
		ctx_notification_get.sn = mSerialNumber;
		ctx_notification_get.handler = mAgentNotifyGetHandler;
		mApp.mAgent.notification_get(ctx_notification_get);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any click delivered here sends the request, and the apply button is the only view this
		// activity registers with this listener.
		displayProgressDialog();
		
		mcld_ctx_notification_set ctx_notification_set = new mcld_ctx_notification_set();
		ctx_notification_set.sn = mSerialNumber;
		// A new reply handler is created for each click. It closes the dialog and shows either a
		// success toast or the error text.
		ctx_notification_set.handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_notification_set ret_notification_set = (mcld_ret_notification_set)msg.obj;
				if (ret_notification_set.result == null) {
					showToast(MResource.getStringValueByName(McldActivityNotification.this, "mcs_set_successfully"));
				} else {
					Toast.makeText(McldActivityNotification.this, ErrorUtils.getError(McldActivityNotification.this, ret_notification_set.result), Toast.LENGTH_LONG).show();
				}
			}
		};
		// Sends the filter as edited by OnChanged. That is the object from the last successful
		// get, or the locally created default if no filter came back.
		ctx_notification_set.cls_notify_pub_filter = cls_notify_pub_filter;
		mApp.mAgent.notification_set(ctx_notification_set);
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean checkState) {
		if (switcherButton == mVedioSwitcherButton) {
			// Inverted to match the display: turning the video switch on sets record to false, and
			// turning it off sets record to true.
			cls_notify_pub_filter.record = !checkState;
		}
		if (switcherButton == mAlarmSwitcherButton) {
			// The conditional yields the same value as !checkState, so alert is likewise the
			// inverse of the alarm switch.
			cls_notify_pub_filter.alert = !checkState ? true : false;
		}
	}
	/**
	 * Starts as a fresh filter. If the get fails or returns no filter, applying sends this default
	 * plus any switch changes made since.
	 */
	mcld_cls_notify_pub_filter cls_notify_pub_filter = new mcld_cls_notify_pub_filter();
	Handler mAgentNotifyGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_notification_get ret_notification_get = (mcld_ret_notification_get)msg.obj;
			if (ret_notification_get.result == null) {
				if(ret_notification_get.cls_notify_pub_filter != null) {
					// The reply's filter object replaces the default, so later switch changes edit
					// it directly and Apply sends it back with those edits.
					cls_notify_pub_filter = ret_notification_get.cls_notify_pub_filter;
					mVedioSwitcherButton.setChecked(!ret_notification_get.cls_notify_pub_filter.record);
					mAlarmSwitcherButton.setChecked(!ret_notification_get.cls_notify_pub_filter.alert);
				}
			} else {
				Toast.makeText(McldActivityNotification.this, ErrorUtils.getError(McldActivityNotification.this, ret_notification_get.result), Toast.LENGTH_LONG).show();
			}
		}
	};
}
