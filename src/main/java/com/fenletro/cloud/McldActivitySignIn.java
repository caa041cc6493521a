/*
 * Signs in, then routes the user to the right screen. onCreate prefills the fields from extras or
 * stored values and may sign in at once with the stored credentials. onClick checks the fields and
 * signs in with a plain password. The sign-in reply either reports an error, opens a wizard step,
 * or chains into sd_get and then net_get for a serial login. mCtxSignIn, mSsid and mIp are set by
 * the sign-in step, and the later handlers and startDevList read them, so these must run in that
 * order.
 */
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
	/**
	 * A user of exactly this length counts as a device serial, e.g. a 13-character user sets
	 * isLoginBySerial and a 12-character one does not.
	 */
	private static final int DEVICE_ID_LENGTH = 13;
	private EditText mEditTextUser;
	private EditText mEditTextPass;
	private EditText mEditTextServer;
	private Button mButtonSignIn;
	private mcld_ctx_sign_in mCtxSignIn;
	private String mSsid;
	private String mIp;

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
		// The "pass" extra is preferred; "password" is only the fallback name.
		String pass = intent.getStringExtra("pass") != null ? intent.getStringExtra("pass") : intent.getStringExtra("password");
		// A stored password key marks an earlier sign-in; it decides both the user prefill and the
		// automatic sign-in.
		boolean signedInBefore = getSharedPreferences(SharedPrefsUtils.FILE_NAME, Context.MODE_PRIVATE)
				.contains(SharedPrefsUtils.PARAM_KEY_PASS);
		// An extra user wins; otherwise the stored user is shown only after an earlier sign-in;
		// otherwise the field is empty.
		mEditTextUser.setText(user != null ? user : signedInBefore ? (String) mApp.GetParam("user") : "");
		mEditTextPass.setText(pass != null ? pass : "");
		mEditTextServer.setText((String) mApp.GetParam("manual_server"));
		// The automatic sign-in runs only when it is not disabled, credentials are stored, and no
		// credential extras arrived. It passes the stored encrypted flag along with the stored
		// password.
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
			// The server is stored before signIn because signIn reads it back from
			// "manual_server".
			mApp.SetParam("manual_server", mEditTextServer.getText().toString().trim());
			// A typed password is always sent with is_encrypted 0.
			signIn(user, pass, 0);
		}
	}

	/**
	 * The context is kept in mCtxSignIn because every reply handler reads its user and passwd.
	 */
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
			// The phone's Wi-Fi SSID and IP are read when the reply arrives and passed as extras
			// to whichever screen opens next.
			WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			// Android reports a named SSID wrapped in quotes; they are stripped so later screens
			// and the prefix check see the bare name.
			mSsid = (wifiInfo == null || wifiInfo.getSSID() == null) ? "" : wifiInfo.getSSID().replace("\"", "");
			mIp = wifiInfo == null ? "" : Utils.intToIp(wifiInfo.getIpAddress());
			mApp.isLoginBySerial = mCtxSignIn.user.length() == DEVICE_ID_LENGTH;
			// A login by serial number over the device's own access point is a login by IP.
			mApp.isLoginByIP = mApp.isLoginBySerial
					&& (mSsid.startsWith(AgentUtils.ADHOC_NAME_ONE) || mSsid.startsWith(AgentUtils.ADHOC_NAME_TWO));
			// A login by IP and a login by serial are exclusive, so the serial flag is cleared
			// once the IP case matches.
			if (mApp.isLoginByIP)
				mApp.isLoginBySerial = false;
			if (ret.result != null) {
				// An offline device signed in by serial is waited for on the offline step.
				if (mApp.isLoginBySerial && ret.result.equals("accounts.user.offline"))
					startActivity(new Intent(McldActivitySignIn.this, McldActivityWizardAddDevOffline.class)
							.putExtra("sn", mCtxSignIn.user).putExtra("pass", mCtxSignIn.passwd).putExtra("ip", mIp));
				// An account that must reset its password gets the reset screen.
				else if (ret.result.equals(ErrorUtils.err_user_inactive))
					startActivity(new Intent(McldActivitySignIn.this, McldActivityModiyUserPwd.class)
							.putExtra("user", mCtxSignIn.user).putExtra("pass", mCtxSignIn.passwd));
				else
					showToast(ErrorUtils.getError(McldActivitySignIn.this, ret.result));
				return;
			}
			// An account login, or a login by IP, goes straight to the device list.
			if (!mApp.isLoginBySerial) {
				startDevList();
				return;
			}
			// The serial follow-ups of the offline step: sd_get, then a short password or the Wi-Fi.
			mcld_ctx_sd_get ctx = new mcld_ctx_sd_get();
			ctx.sn = mCtxSignIn.user;
			ctx.handler = mAgentSdGetHandler;
			mApp.mAgent.sd_get(ctx);
			// The dialog is shown again for sd_get and dismissed by mAgentSdGetHandler.
			displayProgressDialog();
		}
	};

	Handler mAgentSdGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			String sn = mCtxSignIn.user;
			boolean sdOk = ((mcld_ret_sd_get) msg.obj).result == null;
			// If the card answered and the password is shorter than 6 characters, e.g. 4, the
			// change-password step opens first.
			if (sdOk && mCtxSignIn.passwd.length() < 6) {
				startActivity(new Intent(McldActivitySignIn.this, McldActivityWizardChangePass.class).putExtra("sn", sn)
						.putExtra("pass", mCtxSignIn.passwd).putExtra("ssid", mSsid).putExtra("ip", mIp));
			} else if (sdOk && !Boolean.TRUE.equals(mApp.GetParam("remind_" + sn))) {
				mcld_ctx_net_get ctx = new mcld_ctx_net_get();
				ctx.sn = sn;
				// "ra0" is the device's Wi-Fi interface, the same token McldActivityWifiInfo uses.
				ctx.tokens = "ra0";
				ctx.handler = mAgentNetGetHandler;
				mApp.mAgent.net_get(ctx);
				displayProgressDialog();
			} else {
				startDevList();
			}
		}
	};

	Handler mAgentNetGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_net_get ret = (mcld_ret_net_get) msg.obj;
			// The Wi-Fi step opens only when the "ra0" entry is enabled (1) and its net_info
			// status is "ok" but use_wifi_status is not "ok". Only the first network is read, the
			// one the "ra0" request asked for.
			if (ret.result == null && 1 == ret.networks[0].enable && "ok".equalsIgnoreCase(ret.networks[0].net_info.status)
					&& !"ok".equalsIgnoreCase(ret.networks[0].use_wifi_status))
				startActivity(new Intent(McldActivitySignIn.this, McldActivityWizardConfigWifi.class).putExtra("sn", mCtxSignIn.user)
						.putExtra("ssid", mSsid).putExtra("ip", mIp));
			else
				startDevList();
		}
	};

	/**
	 * The extras carry the SSID, the IP, the settings' method and the user signed in with.
	 */
	private void startDevList() {
		startActivity(createIntent(McldActivityDevList.class).putExtra("ssid", mSsid).putExtra("ip", mIp)
				.putExtra("method", mApp.settings.method).putExtra("user", mCtxSignIn.user));
	}
}
