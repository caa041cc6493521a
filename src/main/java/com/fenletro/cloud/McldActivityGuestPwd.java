/*
 * Checks that the two password fields are filled and equal, then sends the new password with
 * is_guest set to 1. The TYPE extra decides whether it goes to the device or to the account. Both
 * requests answer on mAgentPassHandler, which closes the progress dialog and shows a success or
 * error toast. The fields are not cleared in either case.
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

import com.fenletro.util.MResource;

/**
 * Sets a guest password: with "TYPE" 0 the account's, with "TYPE" 1 that of the device named by
 * the "SerialNumber" extra.
 */
public class McldActivityGuestPwd extends McldActivity implements View.OnClickListener {
	private EditText mEditTextNewpwd, mEditTextConfirmpwd;
	private Button mButtonApply;
	private int mType;
	private String mSerialNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_guest_pwd"));
		init();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_guest_password"));
		setActivityBackEvent();
		// A missing TYPE falls back to Constants.USER_GUEST_PASSWORD. Any value other than
		// DEVICE_GUEST_PASSWORD takes the account branch.
		mType = getIntent().getIntExtra("TYPE", Constants.USER_GUEST_PASSWORD);
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mEditTextNewpwd = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
		mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
	}

	/**
	 * Gets the dev_passwd_set or the account_passwd_set reply; a null result means success.
	 */
	Handler mAgentPassHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret ret = (mcld_ret) msg.obj;
			if (ret.result == null) {
				showToast(MResource.getStringValueByName(McldActivityGuestPwd.this, "mcs_change_password_succeed"));
			} else {
				Toast.makeText(McldActivityGuestPwd.this, ErrorUtils.getError(McldActivityGuestPwd.this, ret.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			// The keyboard is hidden before any outcome, whether that is a toast or a request.
			HideSoftKeyBoard(this);
			// The empty check comes first, so two blank fields report a blank password even though
			// they are equal.
			if (TextUtils.isEmpty(mEditTextNewpwd.getText()) || TextUtils.isEmpty(mEditTextConfirmpwd.getText())) {
				showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
			} else if (!mEditTextNewpwd.getText().toString().equals(mEditTextConfirmpwd.getText().toString())) {
				showToast(MResource.getStringValueByName(this, "mcs_password_input_inconsistent"));
			} else {
				displayProgressDialog();
				if (mType == Constants.DEVICE_GUEST_PASSWORD) {
					mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();
					// mSerialNumber is used only here; the account branch sends no serial.
					ctx_passwd_set.sn = mSerialNumber;
					ctx_passwd_set.new_passwd = mEditTextNewpwd.getText().toString();
					ctx_passwd_set.is_guest = 1;
					ctx_passwd_set.handler = mAgentPassHandler;
					mApp.mAgent.dev_passwd_set(ctx_passwd_set);
				} else {
					mcld_ctx_account_passwd_set ctx_account_passwd_set = new mcld_ctx_account_passwd_set();
					ctx_account_passwd_set.new_passwd = mEditTextNewpwd.getText().toString();
					ctx_account_passwd_set.is_guest = 1;
					ctx_account_passwd_set.handler = mAgentPassHandler;
					mApp.mAgent.account_passwd_set(ctx_account_passwd_set);
				}
			}
		}
	}
}
