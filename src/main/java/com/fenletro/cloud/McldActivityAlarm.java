/*
 * Loads the device's alarm settings on create into two switches and a sensitivity seek bar, and
 * sends the whole set back on Apply. The switch listener mirrors each switch into isMotionEnable
 * or isIoEnable and shows or hides the sensitivity row. settings() then builds the request from
 * those two flags plus the seek bar's current progress. The get reply fills the widgets; the set
 * reply only reports success or the error text and reloads nothing.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Alarm inputs of the device named by the "SerialNumber" extra: motion detection (on/off and its
 * sensitivity) and the IO alarm input. Apply sends all of them in one alarm_set.
 */
public class McldActivityAlarm extends McldActivity implements
		SwitcherButton.onCheckChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private SwitcherButton mSwitcherButtonMotion;
	private SwitcherButton mSwitcherButtonIo;
	private LinearLayout mLayoutSensitivity;
	private SeekBar mSeekBarSensitivity;
	private TextView mTextViewSensitivity;
	private Button mButtonApply;
	private String mSerialNumber;
	/**
	 * These flags are set only in OnChanged, and settings() sends them rather than reading the
	 * switches directly.
	 */
	private boolean isMotionEnable;
	private boolean isIoEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage_alarm"));
		init();
		// Runs after init, so the reply handler finds the views already bound.
		getAlarminfo();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_alarm_device"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mSwitcherButtonMotion = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_motion"));
		mSwitcherButtonIo = (SwitcherButton) findViewById(MResource.getViewIdByName(this, "switcher_io_in"));
		mSwitcherButtonMotion.setOnCheckChangeListener(this);
		mSwitcherButtonIo.setOnCheckChangeListener(this);
		mLayoutSensitivity = (LinearLayout) findViewById(MResource.getViewIdByName(this, "layout_sensitivity"));
		mTextViewSensitivity = (TextView) findViewById(MResource.getViewIdByName(this, "sensitivity_progress"));
		mSeekBarSensitivity = (SeekBar) findViewById(MResource.getViewIdByName(this, "sensitivity"));
		mSeekBarSensitivity.setOnSeekBarChangeListener(this);
	}

	private void getAlarminfo() {
		displayProgressDialog();
		mcld_ctx_alarm_get ctx = new mcld_ctx_alarm_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentAlarmGetHandler;
		mApp.mAgent.alarm_get(ctx);
	}

	Handler mAgentAlarmGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_get ret = (mcld_ret_alarm_get) msg.obj;
			// On success the widgets take the device's values. On failure they keep their layout
			// defaults and the error is shown as a long toast.
			if (ret.result == null) {
				mSwitcherButtonMotion.setChecked(integerToBoolean(ret.motion_enable));
				mSeekBarSensitivity.setProgress(ret.sensitivity);
				mSwitcherButtonIo.setChecked(integerToBoolean(ret.io_in_enable));
			} else {
				MLog.e("ret_alarm_get return " + ret.result);
				Toast.makeText(McldActivityAlarm.this, ErrorUtils.getError(McldActivityAlarm.this, ret.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	Handler mAgentAlarmSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_set ret = (mcld_ret_alarm_set) msg.obj;
			if (ret.result == null) {
				showToast(MResource.getStringValueByName(McldActivityAlarm.this, "mcs_set_successfully"));
			} else {
				MLog.e("ret_alarm_set return " + ret.result);
				Toast.makeText(McldActivityAlarm.this, ErrorUtils.getError(McldActivityAlarm.this, ret.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The sensitivity row is shown only while motion detection is on.
	 */
	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean checked) {
		if (switcherButton == mSwitcherButtonMotion) {
			isMotionEnable = checked;
			mLayoutSensitivity.setVisibility(checked ? View.VISIBLE : View.GONE);
		} else if (switcherButton == mSwitcherButtonIo) {
			isIoEnable = checked;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			settings();
		}
	}

	private void settings() {
		mcld_ctx_alarm_set ctx = new mcld_ctx_alarm_set();
		ctx.sn = mSerialNumber;
		ctx.motion_enable = booleanToInteger(isMotionEnable);
		// Sensitivity is sent even when motion detection is off, taken from the bar's last
		// position.
		ctx.sensitivity = mSeekBarSensitivity.getProgress();
		ctx.io_in_enable = booleanToInteger(isIoEnable);
		ctx.handler = mAgentAlarmSetHandler;
		mApp.mAgent.alarm_set(ctx);
		// Shown after the call is issued; mAgentAlarmSetHandler dismisses it.
		displayProgressDialog();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so the label follows the bar whether the user or the code moved it.
		mTextViewSensitivity.setText(Integer.toString(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
