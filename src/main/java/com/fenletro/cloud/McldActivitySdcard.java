/*
 * Shows one device's SD card details. onCreate sends sd_get for the serial number with the
 * progress dialog up. The handler fills status, capacity and usage on success. On failure it puts
 * the error text in the status row as well as in a toast.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Shows the state, capacity and usage of the SD card of the device named by the "SerialNumber"
 * extra.
 */
public class McldActivitySdcard extends McldActivity {
	private String mSerialNumber;
	private TextView mTextViewStatus;
	private TextView mTextViewCapacity;
	private TextView mTextViewUsage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_sdcard"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_sdcord"));
		setActivityBackEvent();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mTextViewStatus = (TextView) findViewById(MResource.getViewIdByName(this, "sd_status"));
		mTextViewCapacity = (TextView) findViewById(MResource.getViewIdByName(this, "sd_capacity"));
		mTextViewUsage = (TextView) findViewById(MResource.getViewIdByName(this, "sd_usage"));

		displayProgressDialog();
		mcld_ctx_sd_get ctx_sd_get = new mcld_ctx_sd_get();
		ctx_sd_get.sn = mSerialNumber;
		ctx_sd_get.handler = mAgentSdGetHandler;
		mApp.mAgent.sd_get(ctx_sd_get);
	}

	Handler mAgentSdGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_sd_get ret_sd_get = (mcld_ret_sd_get) msg.obj;
			// A null result is success; only then are the numeric fields read.
			if (ret_sd_get.result == null) {
				mTextViewStatus.setText(ret_sd_get.status);
				// The capacity is passed as the argument of the "manage_sd_mb" format string, e.g.
				// a capacity of 7580 fills that string's placeholder; usage below uses the same
				// format.
				mTextViewCapacity.setText(getString(MResource.getStringIdByName(McldActivitySdcard.this, "manage_sd_mb"), ret_sd_get.capacity));
				mTextViewUsage.setText(getString(MResource.getStringIdByName(McldActivitySdcard.this, "manage_sd_mb"), ret_sd_get.usage));
			} else {
				// The error is logged, then mapped once to text that serves both the status row
				// and the toast.
				MLog.e("ret_sd_get return " + ret_sd_get.result);
				// A card that is not ready (SdIsNotReady) shows its message as the state.
				String error = ErrorUtils.getError(McldActivitySdcard.this, ret_sd_get.result);
				mTextViewStatus.setText(error);
				Toast.makeText(McldActivitySdcard.this, error, Toast.LENGTH_LONG).show();
			}
		}
	};
}
