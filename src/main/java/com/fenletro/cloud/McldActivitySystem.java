/*
 * Runs upgrade, reboot and reset for one device. Each button opens a confirm dialog tagged with
 * its action's id. On confirm, positive shows the progress dialog and sends the matching request
 * with a new SystemHandler. That handler carries the name of the success string, so one handler
 * class serves all three replies.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Firmware upgrade, reboot and factory reset of the device named by the "SerialNumber" extra.
 * Each button is hidden when its settings.disableSettings* flag is "1"; each asks first.
 */
public class McldActivitySystem extends McldActivity implements View.OnClickListener,
		McldActivity.OnConfirmDialogListener {
	/**
	 * These ids travel through createConfirmDialog back into positive, which switches on them to
	 * pick the request.
	 */
	private static final int DIALOG_ID_UPGRADE = 1;
	private static final int DIALOG_ID_REBOOT = 2;
	private static final int DIALOG_ID_RESET = 3;

	private String mSerialNumber;
	private Button mButtonUpgrade;
	private Button mButtonReboot;
	private Button mButtonReset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_system"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_system"));
		setActivityBackEvent();

		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mButtonUpgrade = (Button) findViewById(MResource.getViewIdByName(this, "button_upgrade"));
		mButtonReboot = (Button) findViewById(MResource.getViewIdByName(this, "button_reboot"));
		mButtonReset = (Button) findViewById(MResource.getViewIdByName(this, "button_reset"));
		mButtonUpgrade.setOnClickListener(this);
		mButtonReboot.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);

		// The settings flags are compared as strings, so only exactly "1" hides a button; any
		// other value leaves it visible.
		if (mApp.settings.disableSettingsUpgrate.equals("1"))
			mButtonUpgrade.setVisibility(View.GONE);
		if (mApp.settings.disableSettingsReboot.equals("1"))
			mButtonReboot.setVisibility(View.GONE);
		if (mApp.settings.disableSettingsReset.equals("1"))
			mButtonReset.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonUpgrade)
			createConfirmDialog(DIALOG_ID_UPGRADE, MResource.getStringValueByName(this, "manage_prompt_upgrade"), this).show();
		else if (v == mButtonReboot)
			createConfirmDialog(DIALOG_ID_REBOOT, MResource.getStringValueByName(this, "manage_prompt_reboot"), this).show();
		else if (v == mButtonReset)
			createConfirmDialog(DIALOG_ID_RESET, MResource.getStringValueByName(this, "manage_prompt_reset"), this).show();
	}

	@Override
	public void positive(int mId) {
		// The dialog opens before the switch; the SystemHandler of whichever request is sent
		// dismisses it.
		displayProgressDialog();
		switch (mId) {
		case DIALOG_ID_UPGRADE:
			mcld_ctx_dev_upgrade ctx_dev_upgrade = new mcld_ctx_dev_upgrade();
			ctx_dev_upgrade.sn = mSerialNumber;
			// The success text is named here and looked up only when the reply succeeds.
			ctx_dev_upgrade.handler = new SystemHandler("manage_upgrade_started");
			mApp.mAgent.dev_upgrade(ctx_dev_upgrade);
			break;
		case DIALOG_ID_REBOOT:
			mcld_ctx_dev_reboot ctx_dev_reboot = new mcld_ctx_dev_reboot();
			ctx_dev_reboot.sn = mSerialNumber;
			ctx_dev_reboot.handler = new SystemHandler("manage_rebooting");
			mApp.mAgent.dev_reboot(ctx_dev_reboot);
			break;
		case DIALOG_ID_RESET:
			mcld_ctx_dev_reset ctx_dev_reset = new mcld_ctx_dev_reset();
			ctx_dev_reset.sn = mSerialNumber;
			ctx_dev_reset.handler = new SystemHandler("manage_reset_done");
			mApp.mAgent.dev_reset(ctx_dev_reset);
			break;
		}
	}

	/**
	 * A cancelled confirm sends no request.
	 */
	@Override
	public void negative(int mId) {
	}

	/**
	 * Toasts the string named success when the request succeeds, and tells the device list to
	 * reload, because the device's state changes.
	 */
	class SystemHandler extends Handler {
		/**
		 * The name of a string resource, resolved through MResource when the reply succeeds.
		 */
		private String mSuccess;

		SystemHandler(String success) {
			mSuccess = success;
		}

		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			// All three replies are read through mcld_ret, which carries the result field this
			// handler needs.
			mcld_ret ret = (mcld_ret) msg.obj;
			if (ret.result == null) {
				// The flag is set only on success, so a failed request leaves the device list as
				// it is.
				mApp.mDevListForceRefresh = true;
				showToast(MResource.getStringValueByName(McldActivitySystem.this, mSuccess));
			} else {
				MLog.e("system request return " + ret.result);
				Toast.makeText(McldActivitySystem.this, ErrorUtils.getError(McldActivitySystem.this, ret.result), Toast.LENGTH_LONG).show();
			}
		}
	}
}
