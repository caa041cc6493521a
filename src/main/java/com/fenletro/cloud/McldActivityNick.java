/*
 * Edits a device's nickname. init requests the device info and fills the text field with the
 * current name, and onClick sends the edited text as the new name. Each request shows the progress
 * dialog, and its handler hides it again.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityNick extends McldActivity implements View.OnClickListener {
	private Button mButtonApply;
	private EditText mEditTextNick;
	private String mSerialNumber;
	/**
	 * Holds the latest device-info reply. Only its name field is used, to prefill the text box.
	 */
	private mcld_ret_dev_info_get ret_dev_info_get;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_nick"));
		init();
	}

	private void init() {

		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		setActivityTitle(MResource.getStringValueByName(this, "mcs_nick"));
		setActivityBackEvent();
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);

		mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this, "edit_nick"));
		mEditTextNick.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		displayProgressDialog();
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSerialNumber;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		mApp.mAgent.dev_info_get(ctx_dev_info_get);
	}

	/**
	 * On success the field shows the device's current name. On error the field keeps whatever it
	 * had, and an error toast appears.
	 */
	Handler mAgentDevinfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if(ret_dev_info_get.result == null) {
				mEditTextNick.setText(ret_dev_info_get.name);
			} else {
				Toast.makeText(McldActivityNick.this, ErrorUtils.getError(McldActivityNick.this, ret_dev_info_get.result), Toast.LENGTH_LONG).show();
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

	Handler mAgentNameHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			// The device list is flagged for a forced refresh on every reply, whether the rename
			// succeeded or failed.
			mApp.mDevListForceRefresh = true;
			mcld_ret_name_set ret_name_set = (mcld_ret_name_set) msg.obj;
			
			if (ret_name_set.result == null) {
				showToast(MResource.getStringValueByName(McldActivityNick.this, "mcs_set_successfully"));
			} else {
				MLog.e("ret_name_set return "+ret_name_set.result);
				Toast.makeText(McldActivityNick.this, ErrorUtils.getError(McldActivityNick.this, ret_name_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			displayProgressDialog();
			
			mcld_ctx_name_set ctx_name_set = new mcld_ctx_name_set();
			ctx_name_set.sn = mSerialNumber;
			// The text is sent as typed, with no trimming, empty check or length check here.
			ctx_name_set.name = mEditTextNick.getText().toString();
			ctx_name_set.handler = mAgentNameHandler;
			mApp.mAgent.name_set(ctx_name_set);
			
		}
	}
}
