package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.util.MResource;

/**
 * The launcher: signs in with a user (an account name, or a 13-character device ID for a login
 * by serial number), a password and the server. Without the Exit of the device list, a user that
 * signed in before is signed in again with the stored values.
 */
public class McldActivitySignIn extends McldActivity implements View.OnClickListener {
	private static final int DEVICE_ID_LENGTH = 13;
	private EditText mEditTextUser;
	private EditText mEditTextPass;
	private EditText mEditTextServer;
	private Button mButtonSignIn;
	private mcld_ctx_sign_in mCtxSignIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_signin"));
		mEditTextUser = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_user"));
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		mEditTextServer = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_server"));
		mButtonSignIn = (Button) findViewById(MResource.getViewIdByName(this, "button_signin"));
		mButtonSignIn.setOnClickListener(this);

		Intent intent = getIntent();
		String user = intent.getStringExtra("user");
		String pass = intent.getStringExtra("pass") != null ? intent.getStringExtra("pass") : intent.getStringExtra("password");
		boolean signedInBefore = getSharedPreferences(SharedPrefsUtils.FILE_NAME, Context.MODE_PRIVATE)
				.contains(SharedPrefsUtils.PARAM_KEY_PASS);
		mEditTextUser.setText(user != null ? user : signedInBefore ? (String) mApp.GetParam("user") : "");
		mEditTextPass.setText(pass != null ? pass : "");
		mEditTextServer.setText((String) mApp.GetParam("manual_server"));
		if (!mApp.mDisableAutoLogin && signedInBefore && user == null && pass == null) {
			signIn((String) mApp.GetParam("user"), (String) mApp.GetParam("pass"),
					(Integer) SharedPrefsUtils.getParam(this, SharedPrefsUtils.PARAM_KEY_ENCRYPTED));
		}
	}

	@Override
	public void onClick(View v) {
		String user = mEditTextUser.getText().toString().trim();
		String pass = mEditTextPass.getText().toString();
		if (user.length() == 0) {
			showToast(MResource.getStringValueByName(this, "mcs_blank_user"));
		} else if (pass.length() == 0) {
			showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
		} else {
			mApp.SetParam("manual_server", mEditTextServer.getText().toString().trim());
			signIn(user, pass, 0);
		}
	}

	private void signIn(String user, String pass, int isEncrypted) {
		displayProgressDialog();
		mCtxSignIn = new mcld_ctx_sign_in();
		mCtxSignIn.user = user;
		mCtxSignIn.passwd = pass;
		mCtxSignIn.is_encrypted = isEncrypted;
		mCtxSignIn.srv = (String) mApp.GetParam("manual_server");
		mCtxSignIn.handler = mAgentSignInHandler;
		mApp.mAgent.sign_in(mCtxSignIn);
	}

	Handler mAgentSignInHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			if (ret.result != null) {
				showToast(ErrorUtils.getError(McldActivitySignIn.this, ret.result));
				return;
			}
			WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			String ssid = (wifiInfo == null || wifiInfo.getSSID() == null) ? "" : wifiInfo.getSSID().replace("\"", "");
			mApp.isLoginBySerial = mCtxSignIn.user.length() == DEVICE_ID_LENGTH;
			// A login by serial number over the device's own access point is a login by IP.
			mApp.isLoginByIP = mApp.isLoginBySerial
					&& (ssid.startsWith(AgentUtils.ADHOC_NAME_ONE) || ssid.startsWith(AgentUtils.ADHOC_NAME_TWO));
			if (mApp.isLoginByIP)
				mApp.isLoginBySerial = false;
			startActivity(createIntent(McldActivityDevList.class).putExtra("ssid", ssid)
					.putExtra("ip", wifiInfo == null ? "" : Utils.intToIp(wifiInfo.getIpAddress()))
					.putExtra("method", mApp.settings.method).putExtra("user", mCtxSignIn.user));
		}
	};
}
