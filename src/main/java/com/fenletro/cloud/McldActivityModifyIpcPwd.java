/*
 * Lets the user change a device's admin password. onClick checks the three fields and sends a
 * password-set request for the serial number passed in the intent, and mAgentPassHandler handles
 * the reply. On success, the next step depends on how the app logged in. With an account login,
 * the device is added again under its new password and mAgentDevAddHandler handles that reply.
 * With serial or IP login, the new password is stored as the "pass" parameter, the app signs in
 * again, and mAgentSignHandler handles that reply. The progress dialog stays up across these
 * chained calls until the last handler dismisses it.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityModifyIpcPwd extends McldActivity implements View.OnClickListener {
	private static final int PASSWORD_MIN_LENGTH 	= 6;
	/**
	 * Serial number of the device being changed, read from the "SerialNumber" intent extra in
	 * init. It addresses the password-set request and also the follow-up add or sign-in.
	 */
	private String mSerialNumber = null;

	private EditText mEditTextPassword, mEditTextNewPWD, mEditTextConfirmpwd;
	private Button mButtonApply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_modify_ipcpwd"));
		init();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_admin_password"));
		setActivityBackEvent();
		
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		
		mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
		mEditTextNewPWD = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
		mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs with the agent's reply to dev_passwd_set. A null result means success and starts the
	 * follow-up call; any other value is turned into text by ErrorUtils and shown as a toast.
	 */
	Handler mAgentPassHandler = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_passwd_set ret_passwd_set = (mcld_ret_passwd_set)msg.obj;
			if(ret_passwd_set.result == null) {
				if(!mApp.isLoginBySerial && !mApp.isLoginByIP) {		// account login: re-add the device with its new password
					mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
					ctx_dev_add.sn = mSerialNumber;
					// The new password is read from the field when the reply arrives, not when the
					// request was sent, so the field must still hold it at this point.
					ctx_dev_add.passwd = mEditTextNewPWD.getText().toString();
					ctx_dev_add.handler = mAgentDevAddHandler;
					mApp.mAgent.dev_add(ctx_dev_add);
				} else {
					dismissProgressDialog();
					try {
						// A failure to store the parameter is only printed, so the sign-in below
						// still runs with the new password.
						mApp.SetParam("pass", mEditTextConfirmpwd.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					displayProgressDialog();
					mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
					// With serial or IP login, the device serial number acts as the user name. The
					// confirm field's text equals the new password because onClick refused to send
					// unless the two matched.
					ctx.user = mSerialNumber;
					ctx.passwd = mEditTextConfirmpwd.getText().toString();
					// The server address is taken from the stored "manual_server" parameter.
					ctx.srv = (String) mApp.GetParam("manual_server");
					ctx.handler = mAgentSignHandler;
					mApp.mAgent.sign_in(ctx);
				}
			} else {
				dismissProgressDialog();
				MLog.e("ret_passwd_set return "+ret_passwd_set.result);
				Toast.makeText(McldActivityModifyIpcPwd.this, ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_passwd_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	Handler mAgentDevAddHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add)msg.obj;
			if(ret_dev_add.result == null) {
				showToast(MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
			} else {
				Toast.makeText(McldActivityModifyIpcPwd.this, ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_dev_add.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	Handler mAgentSignHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in)msg.obj;
			if(ret_sign_in.result == null) {
				showToast(MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
			} else {
				Toast.makeText(McldActivityModifyIpcPwd.this, ErrorUtils.getError(McldActivityModifyIpcPwd.this, ret_sign_in.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {	
			// Checks run in order and stop at the first failure: blank fields, then length, then
			// mismatch. Only a minimum length is checked here, so "abc12" (5 characters) shows the
			// range hint, while any password of 6 or more characters passes.
			if (TextUtils.isEmpty(mEditTextNewPWD.getText())  
					|| TextUtils.isEmpty(mEditTextConfirmpwd.getText()) 
					|| TextUtils.isEmpty(mEditTextPassword.getText()))
			{
				showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
			} 
			else if (mEditTextNewPWD.getText().length() < PASSWORD_MIN_LENGTH
					|| mEditTextConfirmpwd.getText().length() < PASSWORD_MIN_LENGTH) 
			{
				showToast(MResource.getStringValueByName(this, "mcs_password_range_hint"));
			} 
			else if(!mEditTextNewPWD.getText().toString().equals(mEditTextConfirmpwd.getText().toString()))
			{
				showToast(MResource.getStringValueByName(this, "mcs_password_input_inconsistent"));
			}
			else
			{	
				mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
				ctx_passwd_set.old_passwd = mEditTextPassword.getText().toString();
				ctx_passwd_set.new_passwd = mEditTextNewPWD.getText().toString();
				ctx_passwd_set.is_guest = 0;
				ctx_passwd_set.sn = mSerialNumber;
				ctx_passwd_set.handler = mAgentPassHandler;
				mApp.mAgent.dev_passwd_set(ctx_passwd_set);
				
				// The dialog is shown once the request has been handed to the agent. It is
				// dismissed by mAgentPassHandler on error, or by whichever handler ends the chain
				// on success.
				displayProgressDialog();
			}	
		}
	}
}
