/*
 * Turns the alarm broadcasts carrying a McldAlarmMsg into changes to the shared device list, the
 * message map and one system notification. An "info" message updates the matching mcld_dev in
 * place and refreshes the adapter. Any other message with a new non-zero id is stored and counted,
 * and only type "alert" goes on to build texts and call showNotifycation. The maps, list, adapter
 * and Notification come from the constructor and are changed in place, so whoever supplied them
 * sees each update. A message whose serial matches no listed device is dropped before anything
 * else happens.
 */
package com.fenletro.cloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class McldReceiver extends BroadcastReceiver {
	
	/** 
	 * The tick sound time. 
	 */
	private long mTickSound = 0;
	
	/**
	 * Update interval (ms)
	 */
	private final long mTickInterval = 1000L;
	
	/**
	 * Flips on every alert so the ticker gets a trailing space every other time; two alerts in a
	 * row for the same device and code then have different ticker text.
	 */
	boolean mOdd = true;
	private HashMap<Integer, McldAlarmMsg> mMessagesMap ; 
	private IpcAdapter mAdapter;
	private Notification mNotification; 
	private List<mcld_dev> mArrayList;
	private String mNotificationEventTitle,mNotificationEventText,
		mNotificationSn,mNotificationTickerText,mNotificationInfo;
	private NotificationManager mNotificationManager;
	/**
	 * Keyed by the upper-cased serial, so its size is the number of distinct alerting devices,
	 * ignoring case.
	 */
	private HashMap<String, String> mAlarmDeviceCountsMap;
	/**
	 * Size of mAlarmDeviceCountsMap after the latest alert, shown in the notification body.
	 */
	private int mDeviceCounts;
	private McldApp mApp;

	public McldReceiver(final HashMap<Integer, McldAlarmMsg> messagesMap, final IpcAdapter adapter, final Notification nof,final List<mcld_dev> arrayList,final HashMap<String, String> alarmDeviceCountsMap,McldApp app) {
		mMessagesMap = messagesMap;
		mAdapter = adapter;
		mNotification = nof;
		mArrayList = arrayList;
		mAlarmDeviceCountsMap = alarmDeviceCountsMap;
		this.mApp = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Fetched on every broadcast because the manager needs a Context, which only arrives here.
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle b = intent.getExtras();
		McldAlarmMsg msg = (McldAlarmMsg) b.getSerializable("bundle");
		String msgCode = msg.getCode();
		String msgType = msg.getType();
		String msgSn = msg.getSn();
		int msgId = msg.getMsg_id();
		// Both branches need the device, so an unknown serial ends handling here.
		mcld_dev dev = getIpcCbById(msgSn);
		if (dev == null) return ;

		if (msgCode.equalsIgnoreCase("info")) {
			HashMap<String, String> msgMap = msg.getHashMap();
			if (msgMap == null) return ;
			String iWifiStat = msgMap.get("s.wifs");
			// Each status field changes only when its key is in the map; missing keys keep the old
			// value.
			if (iWifiStat != null) 	dev.wifi_status = iWifiStat;
			String iEthStat = msgMap.get("s.eifs");
			if (iEthStat != null) 	dev.eth_status = iEthStat;
			String iExsw = msgMap.get("s.exsw");
			if (iExsw != null) 	dev.exsw_status = iExsw;
			
			String devStatus = msgMap.get("status");
			if(msgMap.containsKey("firmware_version")) {
				String devVersion = msgMap.get("firmware_version");
				dev.ver = devVersion;
			}
		
			String devNick = msgMap.get("nick");
			// An empty or missing nick keeps the current name.
			if (!TextUtils.isEmpty(devNick)) 	dev.name = devNick;

			if (null != devStatus) {
				// Only these three values are copied; any other status string leaves dev.status as
				// it was.
				if (devStatus.equalsIgnoreCase("offline")) 	dev.status = "offline";
				else if (devStatus.equalsIgnoreCase("online")) dev.status = "online";
				else if (devStatus.equalsIgnoreCase("InvalidAuth")) dev.status = "InvalidAuth";
			}

			mAdapter.refresh(mArrayList);

		} else {
			// An id of 0 can't be told apart in the map, so such messages are ignored.
			if (msgId == 0) return ;

			// Duplicate ids are dropped so a message seen twice neither counts twice nor notifies
			// twice.
			if (mMessagesMap.containsKey(msgId)) 
				return ;
			mMessagesMap.put(msgId, msg);
			mAdapter.refreshNum(mMessagesMap);		

			if (msgType.equalsIgnoreCase("alert")) {
				mAlarmDeviceCountsMap.put(msgSn.toUpperCase(), msgSn);
				mDeviceCounts = mAlarmDeviceCountsMap.size();

				// Falls back to the raw serial when the device has no name.
				mNotificationSn = msgSn;
				if(dev != null){
					if(dev.name != null)
					 mNotificationSn = dev.name;
				} 

				if (msgCode.equalsIgnoreCase("motion_alert")) {
					mNotificationInfo = context.getResources().getString(MResource.getStringIdByName(context, "mcs_motion"));

				}	        
				// For any other alert code the previous alert's text stays in mNotificationInfo.
				if (msgCode.equalsIgnoreCase("io_alert")) {
					mNotificationInfo = context.getResources().getString(MResource.getStringIdByName(context, "mcs_io"));
				}
				
				mNotificationTickerText = mNotificationSn + ":" + mNotificationInfo + (mOdd ? " " : "");
				mNotificationEventTitle = context.getResources().getString(MResource.getStringIdByName(context, "mcs_app_name"));
				mNotificationEventText = context.getString(MResource.getStringIdByName(context, "mcs_alarmed_devices")) + ": "+ mDeviceCounts;
				
				mOdd = !mOdd;
				showNotifycation(context, (Boolean)mApp.GetParam("notifycation_sound"),  (Boolean)mApp.GetParam("notifycation_vibrate"), msg);

			} 

		}
	}
	
	/**
	 * Sound and vibration are set again only for the first alert or when more than mTickInterval
	 * has passed. Example: alerts at t=5000, 5600 and 6200 ms reset them at 5000 and 6200; at 5600
	 * (600 ms later) the shared Notification keeps its earlier settings, and so does a clock that
	 * has moved backwards.
	 */
	private void showNotifycation(Context context, boolean isSound, boolean isVibrate, McldAlarmMsg msg) {

		long tickCurrent = System.currentTimeMillis();
		if (mTickSound == 0) {
			mNotification.sound = isSound ? Uri.parse("android.resource://" + context.getPackageName() + "/" + MResource.getRawIdByName(context, "msg"+mApp.GetParam("ringtone"))) : null;
			mNotification.defaults = isVibrate ? Notification.DEFAULT_VIBRATE : 100;
			mTickSound = tickCurrent;
		}else if (tickCurrent <= mTickSound || ((tickCurrent - mTickSound) < mTickInterval)) {
		} else {
			mNotification.sound = isSound ? Uri.parse("android.resource://" + context.getPackageName() + "/" + MResource.getRawIdByName(context, "msg"+mApp.GetParam("ringtone"))) : null;
			mNotification.defaults = isVibrate ? Notification.DEFAULT_VIBRATE : 100;
			mTickSound = tickCurrent;
		}
		// These fields are set on every call, throttled or not.
		mNotification.when = tickCurrent;
		mNotification.tickerText = mNotificationTickerText;
		Intent i = new Intent("android.intent.action.MAIN");
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setClass(context, McldActivityDevList.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The extras McldActivityDevList.onNewIntent reads for an alert, updated to the latest one.
		i.putExtra("type", msg.getType()).putExtra("sn", msg.getSn());
		// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and swaps in the newest
		// extras.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context,mNotificationEventTitle, mNotificationEventText, pi);
		// The fixed NOTIFICATION_ID makes each alert replace the previous one, so only one notification is
		// ever shown.
		mNotificationManager.notify(Constants.NOTIFICATION_ID, mNotification);	

	}

	/**
	 * Case-insensitive linear search over the device list; returns the first match or null.
	 */
	private mcld_dev getIpcCbById(String id) {	
		for (mcld_dev cb : mArrayList){
			if (cb.sn.equalsIgnoreCase(id)){
				return cb;
			}
		}
		return null;
	}
}
