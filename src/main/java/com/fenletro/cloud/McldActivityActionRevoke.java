/*
 * Reads the device's alarm enable state on create, shows it as the label of a single button, and
 * sends the opposite state when a click is confirmed. The get reply sets mAlarmSwitchEnable and
 * the set reply flips it, so the label follows only what the device accepted. onClick picks the
 * confirm prompt from that field, and positive maps the dialog id back to the value to send. Until
 * the first reply arrives the field is 0, so a click then sends enable 1.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Arms or disarms the device named by the "SerialNumber" extra, when mcs_separate_alerton moves
 * this button out of McldActivityAlarmAction. Only enable is sent; the actions stay as they are.
 */
public class McldActivityActionRevoke extends McldActivity implements View.OnClickListener,
		McldActivity.OnConfirmDialogListener {
	private Button mButtonAlarmSwitch;
	private String mSerialNumber;
	/**
	 * 1 while armed. It flips only after the device confirms.
	 */
	private int mAlarmSwitchEnable;

	/**
	 * Dialog ids. DEFENSES_STATIC asks to disarm and leads to enable 0; REVOKE_STATIC asks to arm
	 * and leads to enable 1.
	 */
	private static final int DEFENSES_STATIC = 1;
	private static final int REVOKE_STATIC = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_action_revoke"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_alert_onoff"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mButtonAlarmSwitch = (Button) findViewById(MResource.getViewIdByName(this, "button_alarm_switch"));
		mButtonAlarmSwitch.setOnClickListener(this);

		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx = new mcld_ctx_alarm_action_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentAlarmActionGetHandler;
		mApp.mAgent.alarm_action_get(ctx);
	}

	Handler mAgentAlarmActionGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret = (mcld_ret_alarm_action_get) msg.obj;
			// A null result means success. On failure the field and the button keep their previous
			// state.
			if (ret.result == null) {
				mAlarmSwitchEnable = ret.enable;
				showSwitch();
			} else {
				MLog.e("ret_alarm_action_get return " + ret.result);
				Toast.makeText(McldActivityActionRevoke.this,
						ErrorUtils.getError(McldActivityActionRevoke.this, ret.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	Handler mAgentAlarmSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret = (mcld_ret_alarm_action_set) msg.obj;
			if (ret.result == null) {
				// Flips the value instead of reading it back. From 1, positive sent 0, so the
				// field becomes 0 to match.
				mAlarmSwitchEnable = (mAlarmSwitchEnable == 1) ? 0 : 1;
				showSwitch();
				showToast(MResource.getStringValueByName(McldActivityActionRevoke.this, "mcs_set_successfully"));
			} else {
				Toast.makeText(McldActivityActionRevoke.this,
						ErrorUtils.getError(McldActivityActionRevoke.this, ret.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The button names the next action: "alert off" while armed, "alert on" otherwise.
	 */
	private void showSwitch() {
		mButtonAlarmSwitch.setText(MResource.getStringValueByName(this,
				mAlarmSwitchEnable == 1 ? "mcs_alert_off" : "mcs_alert_on"));
	}

	@Override
	public void onClick(View v) {
		if (mAlarmSwitchEnable == 1)
			createConfirmDialog(DEFENSES_STATIC, MResource.getStringValueByName(this, "mcs_prompt_alert_off"), this).show();
		else
			createConfirmDialog(REVOKE_STATIC, MResource.getStringValueByName(this, "mcs_prompt_alert_on"), this).show();
	}

	@Override
	public void positive(int id) {
		mcld_ctx_alarm_action_set ctx = new mcld_ctx_alarm_action_set();
		ctx.sn = mSerialNumber;
		// For example, armed (1) gives DEFENSES_STATIC, which sends enable 0; any other id sends
		// 1.
		ctx.enable = (id == DEFENSES_STATIC) ? 0 : 1;
		ctx.handler = mAgentAlarmSetHandler;
		mApp.mAgent.alarm_action_set(ctx);
		// Shown after the request is issued; mAgentAlarmSetHandler dismisses it when the reply
		// comes.
		displayProgressDialog();
	}

	@Override
	public void negative(int id) {
	}
}
