/*
 * Builds the settings menu for one device and sends each tapped entry to its screen. onCreate
 * finds the device in the app's device list by the serial number passed in the intent and takes
 * its firmware version. It then fills mArrayListInfo through addInfo, choosing entries by online
 * status, firmware functions and app settings flags, and the adapter shows that same list. The
 * item click listener reads the action id back from the tapped entry and starts the matching
 * activity, with createIntent adding the serial number. Deleting goes through a confirmation
 * dialog, an agent request and mAgentDelDevHandler, which returns to the device list on success.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;

public class McldActivityManage extends McldActivity {

	/**
	 * Action ids stored in each list entry by addInfo and matched by the switch in
	 * mItemClickListenerManage; an id with no case in that switch does nothing when tapped.
	 */
	static final int MANAGE_ACTION_DEVICE_INFO = 1;
	static final int MANAGE_ACTION_DEVICE = 2;
	static final int MANAGE_ACTION_NETWORK_INFO = 3;
	static final int MANAGE_ACTION_RECORD = 4;
	static final int MANAGE_ACTION_SYSTEM = 5;
	static final int MANAGE_ACTION_ALARM = 6;
	static final int MANAGE_ACTION_SDCARD = 7;
	static final int MANAGE_ACTION_MEDIA = 8;
	static final int MANAGE_ACTION_OSD = 9;
	static final int MANAGE_ACTION_ALARM_ACTION = 10;
	static final int MANAGE_ACTION_DATE = 11;
	static final int MANAGE_ACTION_OTHER = 12;
	static final int MANAGE_ACTION_NICK = 13;
	static final int MANAGE_ACTION_PLAN_VEDIO = 14;
	static final int MANAGE_ACTION_GUEST_PASSWORD = 15;
	static final int MANAGE_ACTION_ACTION_REVOKE = 16;
	static final int MANAGE_ACTION_DEVICE_DELETE = 17;
	static final int MANAGE_ACTION_NOTIFICATION = 18;
	static final int MANAGE_ACTION_MEMORYDEVICE = 19;

	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the delete confirmation.
	 */
	private final static int DIALOG_ID_DELETE = 2;

	private String mSerialNumber = null;
	/**
	 * Taken from mDev.ver when the device is found, otherwise from the FirmwareVersion extra;
	 * every Utils.hasFunction check and the notification version test read it.
	 */
	private String mFirmwareVersion;
	/**
	 * Device whose serial number matches the intent extra; it stays null when no entry in
	 * mApp.mdevslist matches, which selects the settings-driven menu in onCreate.
	 */
	private mcld_dev mDev;
	private McldListView mListViewInfo;
	private ManageAdapter adapter;
	private int mCurrentPosition = 0;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	private RelativeLayout relativeAll;
	private LinearLayout msettingAll;

	/**
	 * Backing list shared with the adapter, so positions in the click listener index it directly;
	 * entries appear in the order addInfo is called.
	 */
	ArrayList<McldInfoCb> mArrayListInfo = new ArrayList<McldInfoCb>();
	/**
	 * Set from the mcs_style_luxcam string resource; only the exact text "true" turns it on.
	 */
	private Boolean mStyleLux = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage"));
		relativeAll = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relativeAll"));
		setActivityTitle(getString(MResource.getStringIdByName(this,
				"mcs_settings")));
		setActivityBackEvent();

		String mStyle = MResource.getStringValueByName(this,
				"mcs_style_luxcam", "false");
		if (mStyle.equals("true")) {
			mStyleLux = true;

		}

		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");

		// Linear search that stops at the first device with the same serial; a null serial never
		// matches, because equals with a null argument returns false.
		for (mcld_dev dev : mApp.mdevslist) {
			if (dev.sn.equals(mSerialNumber)) {
				mDev = dev;
				break;
			}
		}

		// This fallback lets the screen still gate entries by firmware when the device list does
		// not hold this serial.
		if (mDev == null)
			mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
		else
			mFirmwareVersion = mDev.ver;

		mListViewInfo = (McldListView) findViewById(MResource.getViewIdByName(
				this, "listview_info"));
		msettingAll = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "sets"));
		// LuxCam style swaps in its own list view and hides the settings bar
		if (mStyleLux) {
			mListViewInfo.setVisibility(View.GONE);
			mListViewInfo = (McldListView) findViewById(MResource.getViewIdByName(
					this, "listview_infolux"));
			mListViewInfo.setVisibility(View.VISIBLE);
			msettingAll.setVisibility(View.GONE);
			relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(
					this, "white"));
		}

		adapter = new ManageAdapter(this, mArrayListInfo);
		mListViewInfo.setAdapter(adapter);
		mListViewInfo.setOnItemClickListener(mItemClickListenerManage);

		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "playsurface"));
		mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"message"));
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "settings_main"));

		// 监听播放实时视频和查看历史消息事件
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mMessage.setOnClickListener(mMessageOnClickListener);

		// Each disable flag hides its bar only when its value is exactly "1".
		if (mApp.settings.disableVideo.equals("1")) {
			mPlaysurface.setVisibility(View.GONE);
		}

		MLog.e(mApp.settings.disableHistory);
		if (mApp.settings.disableHistory.equals("1")) {
			mMessage.setVisibility(View.GONE);
		}

		if (mApp.settings.disableSettings.equals("1")) {
			mSettings_main.setVisibility(View.GONE);
		}

		// There are three menu shapes. A known online device gets entries gated by firmware
		// functions. A known device with any other status gets only About. An unknown device, when
		// settings are present, gets entries gated by settings flags and firmware.
		if (mDev != null) {
			// The status match ignores case, so "Online" and "ONLINE" both count as online.
			if ("online".equalsIgnoreCase(mDev.status)) {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource
						.getStringIdByName(this, "mcs_about")));
				addInfo(MANAGE_ACTION_NICK, getString(MResource
						.getStringIdByName(this, "mcs_nick")));
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource
						.getStringIdByName(this, "mcs_admin_password")));

				if (Utils.hasFunction(mFirmwareVersion,
						Utils.Function.GUEST_PASSWORD))
					addInfo(MANAGE_ACTION_GUEST_PASSWORD,
							getString(MResource.getStringIdByName(this,
									"mcs_guest_password")));

				if (Utils.hasFunction(mFirmwareVersion,
						Utils.Function.NETWORK))
					addInfo(MANAGE_ACTION_NETWORK_INFO,
							getString(MResource.getStringIdByName(this,
									"mcs_network")));

				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OSD))
					addInfo(MANAGE_ACTION_OSD, getString(MResource
							.getStringIdByName(this, "mcs_osd")));

				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD))
					addInfo(MANAGE_ACTION_SDCARD, getString(MResource
							.getStringIdByName(this, "mcs_sdcord")));

				// The storage device entry needs both an ipc type, compared in lower case, and the
				// MEMORY function.
				if (mDev.type.toLowerCase().equals("ipc")
						&& Utils.hasFunction(mFirmwareVersion,
								Utils.Function.MEMORY))
					addInfo(MANAGE_ACTION_MEMORYDEVICE,
							getString(MResource.getStringIdByName(this,
									"mcs_storage_device")));

				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.ALARM))
					addInfo(MANAGE_ACTION_ALARM, getString(MResource
							.getStringIdByName(this, "mcs_alarm_device")));

				if (Utils.hasFunction(mFirmwareVersion,
						Utils.Function.ALARM_ACTION)) {
					addInfo(MANAGE_ACTION_ALARM_ACTION,
							getString(MResource.getStringIdByName(this,
									"mcs_alarm_action")));

					// The alert on/off entry depends on a resource flag and is only reached when
					// ALARM_ACTION is supported.
					String mSeprate = MResource.getStringValueByName(this,
							"mcs_separate_alerton", "false");
					if (mSeprate.equals("true")) {
						addInfo(MANAGE_ACTION_ACTION_REVOKE,
								getString(MResource.getStringIdByName(this,
										"mcs_alert_onoff")));
					}

					if (mFirmwareVersion.startsWith("v")
							&& mFirmwareVersion.compareTo("v1.6.2.1501281808") >= 0
							&& mStyleLux) {
						addInfo(MANAGE_ACTION_NOTIFICATION,
								MResource.getStringValueByName(this,
										"mcs_notification_center"));
					}

				}

				if (Utils.hasFunction(mFirmwareVersion,
						Utils.Function.PLAN_VIDEO))
					addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource
							.getStringIdByName(this, "mcs_scheduled_recording")));

				if (Utils.hasFunction(mFirmwareVersion,
						Utils.Function.DATE_TIME))
					addInfo(MANAGE_ACTION_DATE, getString(MResource
							.getStringIdByName(this, "mcs_date_time")));

				addInfo(MANAGE_ACTION_SYSTEM,
						getString(MResource.getStringIdByName(this,
								"mcs_system")));

				if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER))
					addInfo(MANAGE_ACTION_OTHER, getString(MResource
							.getStringIdByName(this, "mcs_others")));

				// Delete is hidden after a login by serial or by IP, and it is only ever added in
				// this online branch, which is why onCreateDialog can read mDev.
				if (!mApp.isLoginBySerial
						&& !mApp.isLoginByIP
						&& Utils.hasFunction(mFirmwareVersion,
								Utils.Function.DELETE))
					addInfo(MANAGE_ACTION_DEVICE_DELETE, getString(MResource
							.getStringIdByName(this, "mcs_delete_camera")));

			} else {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource
						.getStringIdByName(this, "mcs_about")));
			}
		} else if (mApp.settings != null) {
			addInfo(MANAGE_ACTION_DEVICE_INFO,
					getString(MResource.getStringIdByName(this, "mcs_about")));

			// The null check comes first, so a missing flag hides the nick entry instead of
			// showing it.
			if (mApp.settings.disableSettingsNick != null
					&& !mApp.settings.disableSettingsNick.equals("1"))
				addInfo(MANAGE_ACTION_NICK, getString(MResource
						.getStringIdByName(this, "mcs_nick")));

			// One flag controls both the admin and the guest password entries; unlike the online
			// branch, the guest password entry is not gated by firmware here.
			if (mApp.settings.disableSettingsPassword != null
					&& !mApp.settings.disableSettingsPassword.equals("1")) {
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource
						.getStringIdByName(this, "mcs_admin_password")));
				addInfo(MANAGE_ACTION_GUEST_PASSWORD,
						getString(MResource.getStringIdByName(this,
								"mcs_guest_password")));
			}

			if (mApp.settings.disableSettingsNetwork != null
					&& !mApp.settings.disableSettingsNetwork.equals("1"))
				addInfo(MANAGE_ACTION_NETWORK_INFO,
						getString(MResource.getStringIdByName(this,
								"mcs_network")));

			if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OSD))
				addInfo(MANAGE_ACTION_OSD, getString(MResource
						.getStringIdByName(this, "mcs_osd")));

			if (Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD))
				addInfo(MANAGE_ACTION_SDCARD, getString(MResource
						.getStringIdByName(this, "mcs_sdcord")));

			if (Utils.hasFunction(mFirmwareVersion, Utils.Function.ALARM))
				addInfo(MANAGE_ACTION_ALARM, getString(MResource
						.getStringIdByName(this, "mcs_alarm_device")));

			if (Utils.hasFunction(mFirmwareVersion,
					Utils.Function.ALARM_ACTION)) {
				addInfo(MANAGE_ACTION_ALARM_ACTION,
						getString(MResource.getStringIdByName(this,
								"mcs_alarm_action")));

				String mSeprate = MResource.getStringValueByName(this,
						"mcs_separate_alerton", "false");
				if (mSeprate.equals("true")) {
					addInfo(MANAGE_ACTION_ACTION_REVOKE,
							getString(MResource.getStringIdByName(this,
									"mcs_alert_onoff")));
				}
			}

			if (Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_VIDEO))
				addInfo(MANAGE_ACTION_PLAN_VEDIO,
						getString(MResource.getStringIdByName(this,
								"mcs_scheduled_recording")));

			if (Utils.hasFunction(mFirmwareVersion, Utils.Function.DATE_TIME))
				addInfo(MANAGE_ACTION_DATE, getString(MResource
						.getStringIdByName(this, "mcs_date_time")));

			// The System entry is left out only when all three flags are "1". For example, with
			// upgrade "1", reboot "1" and reset "0", the reset test is true and the entry is
			// added.
			if (!mApp.settings.disableSettingsUpgrate.equals("1")
					|| !mApp.settings.disableSettingsReboot.equals("1")
					|| !mApp.settings.disableSettingsReset.equals("1"))
				addInfo(MANAGE_ACTION_SYSTEM,
						getString(MResource.getStringIdByName(this,
								"mcs_system")));

			if (Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER))
				addInfo(MANAGE_ACTION_OTHER, getString(MResource
						.getStringIdByName(this, "mcs_others")));
		}

		// Refresh and height sizing run once, after every addInfo call, so the height is computed
		// from the full entry set.
		adapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mListViewInfo);
	}

	@Override
	public Intent createIntent(Class<?> cls) {
		// Every screen launched through this helper receives the SerialNumber extra, which tells
		// it which device to act on.
		return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber);
	}

	/**
	 * Appends without notifying the adapter; onCreate notifies once, after all entries are added.
	 */
	private void addInfo(int action, String name) {
		McldInfoCb Cb = new McldInfoCb();
		Cb.setmName(name);
		Cb.setmAction(action);
		mArrayListInfo.add(Cb);
	}

	/**
	 * Receives the dev_del reply. The progress dialog is dismissed first so it closes on both
	 * success and error; a null reply only closes it.
	 */
	Handler mAgentDelDevHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();

			mcld_ret_dev_del ret = (mcld_ret_dev_del) msg.obj;

			if (ret != null) {
				// A null result means success. The forced refresh flag makes the device list
				// reload, and finish removes this screen for the deleted device.
				if (ret.result == null) {
					mApp.mDevListForceRefresh = true;
					Intent intent = new Intent(McldActivityManage.this,
							McldActivityDevList.class);
					startActivity(intent);
					finish();
				} else
					Toast.makeText(McldActivityManage.this, ErrorUtils
							.getError(McldActivityManage.this, ret.result),
							Toast.LENGTH_LONG).show();
			}
		}
	};

	public AdapterView.OnItemClickListener mItemClickListenerManage = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The position maps straight into mArrayListInfo because the adapter shows that list
			// in the same order.
			mCurrentPosition = position;
			McldInfoCb Cb = mArrayListInfo.get(mCurrentPosition);
			Intent intent = null;
			switch (Cb.getmAction()) {
			case MANAGE_ACTION_DEVICE_DELETE:
				showDialog(DIALOG_ID_DELETE);
				break;

			case MANAGE_ACTION_DEVICE_INFO:
				startActivity(createIntent(McldActivityDevinfo.class).putExtra(
						"SerialNumber", mSerialNumber));
				break;
			case MANAGE_ACTION_DEVICE:
				startActivity(createIntent(McldActivityModifyIpcPwd.class));
				break;
			case MANAGE_ACTION_NETWORK_INFO:
				startActivity(createIntent(McldActivityTab.class));
				break;
			case MANAGE_ACTION_SYSTEM:
				intent = new Intent(McldActivityManage.this,
						McldActivitySystem.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				// The System screen is built by hand instead of through createIntent so it can add
				// CLEAR_TOP. If a copy is already in the task, the screens above it are closed and
				// that copy gets the intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case MANAGE_ACTION_NICK:
				startActivity(createIntent(McldActivityNick.class));
				break;
			case MANAGE_ACTION_ALARM:
				startActivity(createIntent(McldActivityAlarm.class));
				break;
			case MANAGE_ACTION_SDCARD:
				startActivity(createIntent(McldActivitySdcard.class));
				break;
			case MANAGE_ACTION_MEMORYDEVICE:
				startActivity(createIntent(McldActivityMemoryDevice.class));
				break;
			case MANAGE_ACTION_PLAN_VEDIO:
				startActivity(createIntent(McldActivityPlanVideo.class));
				break;
			case MANAGE_ACTION_OSD:
				startActivity(createIntent(McldActivityOsd.class));
				break;
			case MANAGE_ACTION_ALARM_ACTION:
				startActivity(createIntent(McldActivityAlarmAction.class));
				break;
			case MANAGE_ACTION_DATE:
				startActivity(createIntent(McldActivityDateAndTime.class));
				break;
			case MANAGE_ACTION_GUEST_PASSWORD:
				startActivity(createIntent(McldActivityGuestPwd.class).putExtra(
						"TYPE", Constants.DEVICE_GUEST_PASSWORD));
				break;
			case MANAGE_ACTION_ACTION_REVOKE:
				startActivity(createIntent(McldActivityActionRevoke.class));
				break;
			case MANAGE_ACTION_OTHER:
				startActivity(createIntent(McldActivityOther.class));
				break;
			case MANAGE_ACTION_NOTIFICATION:
				startActivity(createIntent(McldActivityNotification.class));
				break;
			}
		}
	};

	/**
	 * Opens live play for this device, passing its serial and firmware version, then closes this
	 * screen; the v == mPlaysurface check limits the action to that one view.
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mPlaysurface) {
				Intent intents = new Intent(McldActivityManage.this,
						McldActivityPlay.class);

				intents.putExtra("SerialNumber", mSerialNumber);
				intents.putExtra("FirmwareVersion", mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	/**
	 * Opens the history screen with the same serial and firmware extras and closes this screen,
	 * acting only for clicks on mMessage.
	 */
	View.OnClickListener mMessageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mMessage) {
				Intent intents = new Intent(McldActivityManage.this,
						McldActivityTabVideo.class);

				intents.putExtra("SerialNumber", mSerialNumber);
				intents.putExtra("FirmwareVersion", mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intents);
				finish();
			}
		}
	};

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
		case DIALOG_ID_DELETE:
			builder = new AlertDialog.Builder(this);
			// The prompt names the device by its name, or by its serial when the name is null or
			// empty. For example, a name "" and a serial "ABC" give the delete text followed by
			// "ABC?".
			String iPromptInfo = getString(MResource.getStringIdByName(this,
					"mcs_delete_camera"))
					+ (((mDev.name != null) && (mDev.name.length() > 0)) ? mDev.name
							: mDev.sn) + "?";
			builder.setTitle(
					getString(MResource.getStringIdByName(this, "mcs_prompt")))
					.setMessage(iPromptInfo)
					.setCancelable(true)
					.setPositiveButton(
							getString(MResource.getStringIdByName(this,
									"mcs_ok")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The progress dialog shown here is dismissed in
									// mAgentDelDevHandler when the reply arrives.
									displayProgressDialog();

									mcld_ctx_dev_del ctx = new mcld_ctx_dev_del();
									ctx.sn = mDev.sn;
									ctx.handler = mAgentDelDevHandler;
									mApp.mAgent.dev_del(ctx);

									// removeDialog drops the cached dialog, so the next showDialog
									// rebuilds it with the current device name instead of reusing
									// this one.
									removeDialog(DIALOG_ID_DELETE);
								}
							})
					.setNegativeButton(
							getString(MResource.getStringIdByName(this,
									"mcs_cancel")),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									removeDialog(DIALOG_ID_DELETE);
								}
							});
			dialog = builder.create();
			break;
		default:
			// Any other id is passed to the parent's handling.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
