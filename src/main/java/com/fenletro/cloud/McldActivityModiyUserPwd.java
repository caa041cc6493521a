/*
 * Changes an account password, either for a user named in the intent or for the signed-in account.
 * onClick validates the three fields and then picks a request. When the "user" extra is non-empty,
 * it checks the network and calls account_passwd_reset, answered by mAgentPassResetHandler.
 * Otherwise it calls account_passwd_set, answered by mAgentPassSetHandler. Both successes end on
 * the sign-in screen with the new password passed along, and this screen finishes. The progress
 * dialog is opened before either request and closed by the matching handler, or by the offline
 * branch.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MResource;

public class McldActivityModiyUserPwd extends McldActivity implements View.OnClickListener {
	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int PASSWORD_MAX_LENGTH = 20;
	private EditText mEditTextPassword, mEditTextNewpwd, mEditTextConfirmpwd;
	private Button mButtonApply;
	/**
	 * Set only in onClick's reset branch, and read by mAgentPassResetHandler to pass the user name
	 * on to the sign-in screen.
	 */
	public String mUser;
	public String mPass;
	/**
	 * Kept from onCreate so that init and onClick can both read the "pass" and "user" extras.
	 */
	private Intent mIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_modify_userpwd"));
		mIntent = getIntent();
		init();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_admin_password"));
		setActivityBackEvent();
		mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
		mEditTextNewpwd = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
		mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		// When the caller supplies the current password, it is filled in and the field is made
		// unfocusable, so the user only types the new password.
		if (mIntent.getStringExtra("pass") != null) {
			mEditTextPassword.setText(mIntent.getStringExtra("pass"));
			mEditTextPassword.setFocusable(false);
		}
		mButtonApply.setOnClickListener(this);
	}
	
	Handler mAgentPassResetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			mcld_ret_account_passwd_reset ret_account_passwd_reset = (mcld_ret_account_passwd_reset)msg.obj;
			if (ret_account_passwd_reset.result == null) {
				showToast(MResource.getStringValueByName(McldActivityModiyUserPwd.this, "mcs_recovery_ok_login"));		
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing sign-in screen forward and clears the
				// activities above it. The "user" and "pass" extras carry the new credentials
				// there.
				startActivity(new Intent(McldActivityModiyUserPwd.this, McldActivitySignIn.class)
				.putExtra("user", mUser).putExtra("pass", mEditTextNewpwd.getText().toString()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else {
				Toast.makeText(McldActivityModiyUserPwd.this, ErrorUtils.getError(McldActivityModiyUserPwd.this, ret_account_passwd_reset.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	Handler mAgentPassSetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_account_passwd_set ret_account_passwd_set = (mcld_ret_account_passwd_set)msg.obj;
			if(ret_account_passwd_set.result == null) {
				// finish only marks this activity to close, so the lines below still run and start
				// the sign-in screen.
				finish();
				Intent intent = new Intent();
				intent.setClass(McldActivityModiyUserPwd.this, McldActivitySignIn.class);
				// This path passes the new password under the "password" extra rather than "pass",
				// and also saves it as the stored "pass" parameter.
				intent.putExtra("password", mEditTextNewpwd.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mApp.SetParam("pass", mEditTextNewpwd.getText().toString());
				startActivity(intent);
			} else {
				Toast.makeText(McldActivityModiyUserPwd.this, ErrorUtils.getError(McldActivityModiyUserPwd.this, ret_account_passwd_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			HideSoftKeyBoard(this);
			if (TextUtils.isEmpty(mEditTextNewpwd.getText()) || TextUtils.isEmpty(mEditTextConfirmpwd.getText())
					|| TextUtils.isEmpty(mEditTextPassword.getText())) {
				showToast(getString(MResource.getStringIdByName(this, "mcs_blank_password")));
			} else if (mEditTextConfirmpwd.getText().length() < PASSWORD_MIN_LENGTH
					|| mEditTextNewpwd.getText().length() < PASSWORD_MIN_LENGTH
					|| mEditTextConfirmpwd.getText().length() > PASSWORD_MAX_LENGTH
					|| mEditTextNewpwd.getText().length() > PASSWORD_MAX_LENGTH)
			{
				showToast(getString(MResource.getStringIdByName(this, "mcs_password_range_hint")));
			} else {
				if (!mEditTextNewpwd.getText().toString().equals(mEditTextConfirmpwd.getText().toString())) {
					showToast(getString(MResource.getStringIdByName(this, "mcs_password_input_inconsistent")));
				} else {	
					displayProgressDialog();
					if (!TextUtils.isEmpty(mIntent.getStringExtra("user"))) {
						String oldPass = mEditTextPassword.getText().toString();
						String newPass = mEditTextNewpwd.getText().toString();
						// mUser is recorded before the network check, so it is already set by the
						// time the reset handler can run.
						mUser = mIntent.getStringExtra("user");
							// The network is checked only on the reset path. When offline, the
							// dialog opened above is closed again and a network error is shown,
							// with no request sent.
							if(mApp.checkNetworkStatus()) {
								
								mcld_ctx_account_passwd_reset ctx_account_passwd_reset = new mcld_ctx_account_passwd_reset();
								ctx_account_passwd_reset.user = mIntent.getStringExtra("user");
								ctx_account_passwd_reset.old_passwd = oldPass;
								ctx_account_passwd_reset.new_passwd = newPass;
								ctx_account_passwd_reset.handler = mAgentPassResetHandler;
								mApp.mAgent.account_passwd_reset(ctx_account_passwd_reset);
							} else {
								dismissProgressDialog();
								showToast(ErrorUtils.getError(this, ErrorUtils.err_network));
							}
					}
					else 
					{
						mcld_ctx_account_passwd_set ctx_account_passwd_set = new mcld_ctx_account_passwd_set();
						ctx_account_passwd_set.old_passwd = mEditTextPassword.getText().toString();
						ctx_account_passwd_set.new_passwd = mEditTextNewpwd.getText().toString();
						ctx_account_passwd_set.handler = mAgentPassSetHandler;
						mApp.mAgent.account_passwd_set(ctx_account_passwd_set);
					}
				}
			}
		}
	}
}
