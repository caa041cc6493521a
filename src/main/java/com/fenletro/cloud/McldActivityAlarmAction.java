/*
 * Loads the alarm actions of one device, named by the "SerialNumber" intent extra, through
 * mApp.mAgent and lets the user view and edit one action at a time. The fetch result fills
 * actionList, the picker names in mRadioItems and the global alarm state, and showView copies the
 * chosen action into the switches, the boolean flags and the pre-record field. Switch changes only
 * update the flags until Apply, when settings writes them back into the selected action and sends
 * it. The alarm on/off button goes through a confirm dialog first, then settingAlarm reuses the
 * same set context with another handler, which flips the stored state on success.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

//警报动作
public class McldActivityAlarmAction extends McldActivity implements
		SwitcherButton.onCheckChangeListener, View.OnClickListener, McldActivity.OnConfirmDialogListener {
	/**
	 * Each toggle maps one action field; OnChanged stores its state in the matching is* flag.
	 */
	private SwitcherButton mSwitcherButtonMain;
	private SwitcherButton mSwitcherButtonIo;
	private SwitcherButton mSwitcherButtonSnapshot;
	private SwitcherButton mSwitcherButtonVideo;

	/**
	 * mRecordHideLayout is visible only while recording is on; the other layouts are hidden while
	 * the main action switch is off.
	 */
	private RelativeLayout mRecordHideLayout;
	private RelativeLayout mLayoutIo;
	private RelativeLayout mLayoutSnapshot;
	private RelativeLayout mLayoutPreTime;
	private RelativeLayout mNameSelectLayout;

	/**
	 * Working values that settings() sends; showView reloads all of them from the device data, and
	 * each switch change overwrites one.
	 */
	private boolean isEnable;
	private boolean isIoOutputEnable;
	private boolean isSnapshotEnable;
	private boolean isRecordEnable;

	private TextView mTextViewName;
	private TextView mTextViewSnapshot;
	private TextView mTextViewVideo;
	private EditText mEditTextPreTime;
	private Button mButtonApply;
	private Button mButtonAlarmSwitch;

	/**
	 * Raw 0/1 values as last read from the selected action by showView.
	 */
	private int mEnable;
	private int mIoOutputEnable;
	private int mRecordEnable;
	private int mSnapshotEnable;
	/**
	 * Global alarm state from the fetch result, 1 meaning on; it picks the button text and which
	 * confirm dialog opens.
	 */
	private int mAlarmSwitchEnable;
	private String mRadioItems[];
	/**
	 * Indexes both actionList and mRadioItems, which are built in the same order, so a picker
	 * position always names the matching action.
	 */
	private int mSelectedItem = 0;// default

	/**
	 * One set context serves the whole screen and is reused by both settings() and settingAlarm,
	 * so fields stored by one call remain for the next.
	 */
	mcld_ctx_alarm_action_set ctx_alarm_action_set;
	mcld_cls_alarm_action[] actionList;
	private String mSerialNumber;

	// 确认对话框编号：撤防 / 布防
	private static final int DEFENSES_STATIC = 1;
	/**
	 * Dialog id given to createConfirmDialog and handed back to positive(), which picks the new
	 * alarm state from it.
	 */
	private static final int REVOKE_STATIC = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource
				.getLayoutIdByName(this, "activity_manage_alarm_action"));
		init();
		// init must run first, because the fetch handler writes into the views it looks up.
		getAlarmActioninfo();
	}

	private void init() {
		ctx_alarm_action_set = new mcld_ctx_alarm_action_set();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		setActivityTitle(MResource.getStringValueByName(this, "mcs_alarm_action"));
		setActivityBackEvent();
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);

		mSwitcherButtonMain = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_main"));
		mSwitcherButtonIo = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_io"));
		mSwitcherButtonSnapshot = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_snapshot"));
		mSwitcherButtonVideo = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "switcher_pre_time"));
		mSwitcherButtonMain.setOnCheckChangeListener(this);
		mSwitcherButtonIo.setOnCheckChangeListener(this);
		mSwitcherButtonSnapshot.setOnCheckChangeListener(this);
		mSwitcherButtonVideo.setOnCheckChangeListener(this);

		mRecordHideLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_record_hide"));
		mLayoutIo = (RelativeLayout) findViewById(MResource.getViewIdByName(
				this, "layout_io"));
		mLayoutSnapshot = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_snapshot"));
		mLayoutPreTime = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_pre_time"));
		mNameSelectLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_name_select"));
		mNameSelectLayout.setOnClickListener(this);

		mTextViewSnapshot = (TextView) findViewById(MResource
				.getViewIdByName(this, "textview_snapshot"));
		mTextViewVideo = (TextView) findViewById(MResource.getViewIdByName(
				this, "textview_record"));

		mTextViewName = (TextView) findViewById(MResource.getViewIdByName(this,
				"textview_name"));
		mEditTextPreTime = (EditText) findViewById(MResource.getViewIdByName(
				this, "edit_pre_time"));
		mButtonAlarmSwitch = (Button) findViewById(MResource.getViewIdByName(
				this, "button_alarm_switch"));
		mButtonAlarmSwitch.setOnClickListener(this);
		
		// When this string resource resolves to "true" the separate alarm button is hidden,
		// leaving only the per-action settings on this screen.
		if(MResource.getStringValueByName(this, "mcs_separate_alerton", "false").equals("true"))
		{
			mButtonAlarmSwitch.setVisibility(View.GONE);
		}
		
	}

	private void getAlarmActioninfo() {
		displayProgressDialog();
		mcld_ctx_alarm_action_get ctx = new mcld_ctx_alarm_action_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentAlarmActiongetHandler;
		// The answer arrives on mAgentAlarmActiongetHandler, which also dismisses the progress
		// dialog shown above.
		mApp.mAgent.alarm_action_get(ctx);
	}

	Handler mAgentAlarmActiongetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_alarm_action_get ret = (mcld_ret_alarm_action_get) msg.obj;
			// A null result means success; any other value is logged and shown as an error
			// message, and the views keep their previous state.
			if (ret.result == null) {
				actionList = ret.actions;
				mAlarmSwitchEnable = ret.enable;
				if (mAlarmSwitchEnable == 1)
					mButtonAlarmSwitch
							.setText(MResource.getStringValueByName(McldActivityAlarmAction.this,
							"mcs_alert_off"));
				else
					mButtonAlarmSwitch
							.setText(MResource.getStringValueByName(McldActivityAlarmAction.this,
							"mcs_alert_on"));
				// Names go through name2Custom so the picker entries match the name shown for the
				// current action.
				mRadioItems = new String[actionList.length];
				for (int i = 0; i < actionList.length; i++) {
					mRadioItems[i] = name2Custom(actionList[i].name);
				}
				// Shows the action chosen last, index 0 on first load.
				showView(actionList[mSelectedItem]);
			} else {
				MLog.e("ret_alarm_action_get return " + ret.result);
				Toast.makeText(McldActivityAlarmAction.this,
						ErrorUtils.getError(McldActivityAlarmAction.this, ret.result),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	Handler mAgentAlarmActionSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret = (mcld_ret_alarm_action_set) msg.obj;
			// Only a toast on success; actionList already holds the edited values because
			// settings() changed the element in place.
			if (ret.result == null) {
				showToast(MResource
						.getStringValueByName(McldActivityAlarmAction.this, "mcs_set_successfully"));
			} else {
				Toast.makeText(McldActivityAlarmAction.this,
						ErrorUtils.getError(McldActivityAlarmAction.this, ret.result),
						Toast.LENGTH_LONG).show();
			}
		}

	};

	Handler mAgentAlarmSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_alarm_action_set ret = (mcld_ret_alarm_action_set) msg.obj;
			if (ret.result == null) {
				// The response carries no alarm state, so the stored value is flipped: 1 becomes 0
				// and the button then offers turning the alarm on, 0 becomes 1 and it offers
				// turning it off.
				if (mAlarmSwitchEnable == 1) {
					mAlarmSwitchEnable = 0;
					mButtonAlarmSwitch
							.setText(MResource.getStringValueByName(McldActivityAlarmAction.this,
							"mcs_alert_on"));
				} else {
					mAlarmSwitchEnable = 1;
					mButtonAlarmSwitch
							.setText(MResource.getStringValueByName(McldActivityAlarmAction.this,
							"mcs_alert_off"));
				}
			} else {
				Toast.makeText(McldActivityAlarmAction.this,
						ErrorUtils.getError(McldActivityAlarmAction.this, ret.result),
						Toast.LENGTH_LONG).show();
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

	@Override
	public void OnChanged(SwitcherButton v, boolean checkState) {
		// Only flags and visibility change here; nothing reaches the device until Apply.
		if (v == mSwitcherButtonMain) {
			// Turning the main switch off hides the sub-option rows but keeps their flags, so they
			// are still sent alongside enable 0.
			showAndHide(checkState);
			isEnable = checkState;
		} else if (v == mSwitcherButtonIo) {
			isIoOutputEnable = checkState;
		} else if (v == mSwitcherButtonSnapshot) {
			isSnapshotEnable = checkState;
		} else if (v == mSwitcherButtonVideo) {
			isRecordEnable = checkState;
			if (checkState) {
				mRecordHideLayout.setVisibility(View.VISIBLE);
			} else {
				mRecordHideLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			settings();
		} else if (v == mNameSelectLayout) {
			new AlertDialog.Builder(this)
					.setTitle(MResource.getStringValueByName(this, "mcs_name"))
					.setSingleChoiceItems(mRadioItems, mSelectedItem,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Picking another action calls showView, which reloads every
									// flag from that action, so unapplied edits to the previous
									// one are dropped.
									mSelectedItem = which;
									showView(actionList[which]);
									dialog.dismiss();
								}
							}).show();
		} else if (v == mButtonAlarmSwitch) {
			// With the alarm on (1) the dialog asks to turn it off under DEFENSES_STATIC;
			// otherwise it asks to turn it on under REVOKE_STATIC.
			if (mAlarmSwitchEnable == 1)
				createConfirmDialog(DEFENSES_STATIC,
						MResource.getStringValueByName(this, "mcs_prompt_alert_off"), this).show();
			else
				createConfirmDialog(REVOKE_STATIC,
						MResource.getStringValueByName(this, "mcs_prompt_alert_on"), this).show();
		}
	}

	/**
	 * Matching ignores case: "MOTION_ALERT" and "motion_alert" both give the mcs_motion text,
	 * "io_alert" gives mcs_io, and any other name comes back unchanged.
	 */
	public String name2Custom(String name) {
		if ("motion_alert".equalsIgnoreCase(name)) {
			name = MResource.getStringValueByName(this, "mcs_motion");
		} else if ("io_alert".equalsIgnoreCase(name)) {
			name = MResource.getStringValueByName(this, "mcs_io");
		}
		return name;
	}

	/**
	 * Called after each fetch and each pick; it sets row visibility directly instead of relying on
	 * the switch listeners.
	 */
	public void showView(mcld_cls_alarm_action alarmActions) {
		mTextViewName.setText(name2Custom(alarmActions.name));
		mEnable = alarmActions.enable;
		isEnable = integerToBoolean(mEnable);
		mSwitcherButtonMain.setChecked(isEnable);
		showAndHide(isEnable);
		mIoOutputEnable = alarmActions.io_out_enable;
		isIoOutputEnable = integerToBoolean(mIoOutputEnable);
		mSwitcherButtonIo.setChecked(isIoOutputEnable);
		mSnapshotEnable = alarmActions.snapshot_enable;
		isSnapshotEnable = integerToBoolean(mSnapshotEnable);
		mSwitcherButtonSnapshot.setChecked(isSnapshotEnable);
		mRecordEnable = alarmActions.record_enable;
		isRecordEnable = integerToBoolean(mRecordEnable);
		mSwitcherButtonVideo.setChecked(isRecordEnable);
		if (isRecordEnable) {
			mRecordHideLayout.setVisibility(View.VISIBLE);
		} else {
			mRecordHideLayout.setVisibility(View.GONE);
		}
		// The stored seconds value is shown as plain digits, for example 5 becomes "5".
		mEditTextPreTime.setText(Integer.toString(alarmActions.pre_record_time));
	}

	private void showAndHide(boolean isShow) {
		if (isShow) {
			mLayoutIo.setVisibility(View.VISIBLE);
			mLayoutSnapshot.setVisibility(View.VISIBLE);
			mLayoutPreTime.setVisibility(View.VISIBLE);
			mTextViewSnapshot.setVisibility(View.VISIBLE);
			mTextViewVideo.setVisibility(View.VISIBLE);
		} else {
			mLayoutIo.setVisibility(View.GONE);
			mLayoutSnapshot.setVisibility(View.GONE);
			mLayoutPreTime.setVisibility(View.GONE);
			mTextViewSnapshot.setVisibility(View.GONE);
			mTextViewVideo.setVisibility(View.GONE);
		}
	}

	private void settings() {
		// This is the array element itself, so the assignments below change the object inside
		// actionList before the request is sent.
		ctx_alarm_action_set.action = actionList[mSelectedItem];
		// An empty field keeps pre_record_time as read from the device. Example: "7" is above 6,
		// so a hint toast appears and nothing is sent; "3" stores 3.
		if (mEditTextPreTime.getText().toString().length() != 0) {
			int mPreRecord = Integer.parseInt(mEditTextPreTime.getText()
					.toString());
			if (mPreRecord > 6) {
				showToast(MResource.getStringValueByName(this, "mcs_prerecord_interval_range_hint"));
				return;
			}
			ctx_alarm_action_set.action.pre_record_time = mPreRecord;
		}
		ctx_alarm_action_set.action.enable = booleanToInteger(isEnable);
		ctx_alarm_action_set.action.io_out_enable = booleanToInteger(isIoOutputEnable);
		ctx_alarm_action_set.action.snapshot_enable = booleanToInteger(isSnapshotEnable);
		ctx_alarm_action_set.action.record_enable = booleanToInteger(isRecordEnable);
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentAlarmActionSetHandler;
		mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		// The progress dialog is dismissed in mAgentAlarmActionSetHandler when the reply arrives.
		displayProgressDialog();
	}

	@Override
	public void positive(int id) {
		// DEFENSES_STATIC sends 0 (alarm off), REVOKE_STATIC sends 1 (alarm on); other ids do
		// nothing.
		switch (id) {
		case DEFENSES_STATIC:
			settingAlarm(0);
			break;
		case REVOKE_STATIC:
			settingAlarm(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void negative(int id) {
	}


	/**
	 * Only enable, sn and handler are set here; the action field keeps whatever settings() last
	 * stored, and the reply goes to mAgentAlarmSetHandler, which flips mAlarmSwitchEnable.
	 */
	private void settingAlarm(int enable) {
		ctx_alarm_action_set.enable = enable;
		ctx_alarm_action_set.sn = mSerialNumber;
		ctx_alarm_action_set.handler = mAgentAlarmSetHandler;
		mApp.mAgent.alarm_action_set(ctx_alarm_action_set);
		displayProgressDialog();
	}
}
