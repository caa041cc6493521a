/*
 * Holds state shared by every screen: one agent, the device list, the message maps, the settings
 * and the wizard and login flags. GetParam looks a key up in order: the stored preference, then
 * the default table, then the SharedPrefsUtils defaults for four keys, else null. SetParam writes
 * through SharedPrefsUtils. The agent is created in onCreate.
 */
package com.fenletro.cloud;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenletro.cloud.bean.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: one agent, the shared device list and the app's parameters. GetParam and
 * SetParam use the preferences file of SharedPrefsUtils, so "user" and "pass" are the ones the
 * sign-in stores there.
 */
public class McldApp extends Application {
	/**
	 * Created in onCreate with this application as its context; it is null before that.
	 */
	public mcld_agent mAgent;
	public List<mcld_dev> mdevslist = new ArrayList<mcld_dev>();
	public HashMap<Integer, McldAlarmMsg> messageMap = new HashMap<Integer, McldAlarmMsg>();
	public HashMap<String, String> alarmDeviceCountsMap = new HashMap<String, String>();
	public Map<String, String> mPM25Map = new HashMap<String, String>();
	public Settings settings = new Settings();
	public String mBroadcastAction = "com.fenletro.cloud.action.ALARM_MSG";
	public boolean isLoginBySerial;
	public boolean isLoginByIP;
	public boolean mWizardAddDev;
	public boolean mWizardChangePass;
	public boolean mWizardConfigWifi;
	public boolean mDisableAutoLogin;
	public boolean mDevListForceRefresh;

	/**
	 * Defaults of the parameters that the screens read. The type of each default is the type
	 * the readers cast to.
	 */
	private static final Object[][] mParams = {
		{"profile_token", "720p"},
		{"speaker", true},
		{"fullscreen", false},
		{"fps", 15},
		{"butter_time", 2000},
		{"notifycation_sound", true},
		{"notifycation_vibrate", false},
		{"ringtone", 1},
	};

	/** Parameters whose defaults SharedPrefsUtils holds. */
	private static final String[] mPrefsUtilsKeys = {
		SharedPrefsUtils.PARAM_KEY_USER, SharedPrefsUtils.PARAM_KEY_PASS,
		SharedPrefsUtils.PARAM_KEY_PROTO, SharedPrefsUtils.PARAM_KEY_MANUAL_SERVER,
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mAgent = new mcld_agent(this);
	}

	/**
	 * The stored value of key, else its default; null for a key that has neither.
	 */
	public Object GetParam(String key) {
		// getAll reads the whole preferences map on every call, and a stored value wins even if
		// its type differs from the default's.
		Object value = getSharedPreferences(SharedPrefsUtils.FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
		if (value != null)
			return value;
		// An unset key falls back to the table, e.g. "fps" returns 15.
		for (Object[] param : mParams) {
			if (param[0].equals(key))
				return param[1];
		}
		// Only these four keys take their fallback from SharedPrefsUtils.
		for (String prefsUtilsKey : mPrefsUtilsKeys) {
			if (prefsUtilsKey.equals(key))
				return SharedPrefsUtils.getParam(this, key);
		}
		// A key with no stored value and no default, e.g. "remind_X" never set, returns null, so
		// callers must handle null.
		return null;
	}

	public void SetParam(String key, Object value) {
		SharedPrefsUtils.setParam(this, key, value);
	}

	public boolean checkNetworkStatus() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available.
		return netInfo != null && netInfo.isAvailable();
	}
}
