/*
 * Shows and submits a device's storage-device settings. onCreate wires the views in init, shows a
 * progress dialog and calls boxConfGet, whose handler closes the dialog and fills the enable
 * switch and the username from the reply. Turning the switch off hides the credentials layout. The
 * apply button sends the username and password through box_login, and mAgentBoxLoginHandler
 * reports success, or the mapped error, in a toast.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MResource;

public class McldActivityMemoryDevice extends McldActivity implements
		View.OnClickListener {

	/**
	 * Serial from the intent, set in init and sent with both the config read and the login
	 * request.
	 */
	String mSerialNumber = null;
	private ClearEditText mDeviceEditText;
	private ClearEditText mPasswordEditText;
	private Button mButtonApply;
	private RelativeLayout mRelativeLayout;
	private SwitcherButton mSwitcherButtonEnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_memory_device"));

		init();

		// The dialog stays up until the handler in boxConfGet dismisses it.
		displayProgressDialog();

		boxConfGet();
	}

	private final void init() {
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		setActivityTitle(getString(MResource.getStringIdByName(this,
				"mcs_storage_device")));
		setActivityBackEvent();
		mRelativeLayout = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relativelayout"));
		mSwitcherButtonEnable = (SwitcherButton) findViewById(MResource
				.getViewIdByName(this, "enable"));
		mSwitcherButtonEnable
				.setOnCheckChangeListener(new SwitcherButton.onCheckChangeListener() {

					@Override
					public void OnChanged(SwitcherButton switcherButton,
							boolean isChecked) {

						if (!isChecked) {
							mRelativeLayout.setVisibility(View.GONE);
						} else {

							mRelativeLayout.setVisibility(View.VISIBLE);
						}

					}
				});
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));
		mButtonApply.setOnClickListener(this);
		mDeviceEditText = (ClearEditText) findViewById(MResource.getViewIdByName(
				this, "clearedit_device"));

		mPasswordEditText = (ClearEditText) findViewById(MResource
				.getViewIdByName(this, "clearedit_password"));

	}

	private final void boxConfGet() {
		mcld_ctx_box_conf_get ctx = new mcld_ctx_box_conf_get();
		ctx.sn = mSerialNumber;

		ctx.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				dismissProgressDialog();

				mcld_ret_box_conf_get ret_box_conf_get = (mcld_ret_box_conf_get) msg.obj;

				// A null reply only closes the progress dialog and leaves the fields as they were.
				if (ret_box_conf_get != null) {
					if (ret_box_conf_get.result == null) {
						// An enable value of 1 turns the switch on, and any other value turns it
						// off. So 1 gives checked and 0 gives unchecked.
						mSwitcherButtonEnable
								.setChecked(ret_box_conf_get.enable == 1 ? true
										: false);
						// Only the username is filled in from the reply; the password field keeps
						// whatever the user types.
						mDeviceEditText
								.setText(ret_box_conf_get.username);
					} else {
						Toast.makeText(
								McldActivityMemoryDevice.this,
								ErrorUtils.getError(
										McldActivityMemoryDevice.this,
										ret_box_conf_get.result),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		mApp.mAgent.box_conf_get(ctx);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	Handler mAgentBoxLoginHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();

			mcld_ret_box_login ret_box_login = (mcld_ret_box_login) msg.obj;

			// Success shows a localized confirmation; an error result is turned into text by
			// ErrorUtils.
			if (ret_box_login != null) {
				if (ret_box_login.result == null) {
					showToast(MResource.getStringValueByName(
							McldActivityMemoryDevice.this, "mcs_set_successfully"));
				} else {
					Toast.makeText(
							McldActivityMemoryDevice.this,
							ErrorUtils.getError(McldActivityMemoryDevice.this,
									ret_box_login.result), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The username is checked and sent trimmed, so a username of "  " sends nothing, while
		// the password is checked and sent untrimmed.
		if (mDeviceEditText.getText().toString().trim().equals("")
				|| mPasswordEditText.getText().toString().equals("")) {
			// Empty input returns quietly, with no request and no message.
			return;
		} else {
			// mAgentBoxLoginHandler closes this dialog when the reply arrives.
			displayProgressDialog();
			mcld_ctx_box_login ctx_box_login = new mcld_ctx_box_login();
			ctx_box_login.sn = mSerialNumber;
			ctx_box_login.handler = mAgentBoxLoginHandler;
			ctx_box_login.username = mDeviceEditText.getText()
					.toString().trim();
			ctx_box_login.password = mPasswordEditText.getText().toString();
			mApp.mAgent.box_login(ctx_box_login);
		}

	}
}
