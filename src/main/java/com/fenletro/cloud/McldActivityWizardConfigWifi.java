/*
 * A wizard step that either sets the network the device's Wi-Fi joins or skips it. onCreate reads
 * the sn, ssid and ip extras and prefills the SSID. Skip goes straight to startFinish. Apply needs
 * an SSID, sends net_set with a single "ra0" network, and moves on only when the reply succeeds.
 * startFinish stores the reminder choice and hands sn, ssid and ip on to McldActivityWizardFinish.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Wizard step for a device whose Wi-Fi ("ra0") is enabled but not connected: sets the network
 * the device joins, or skips it. "Don't remind me" is kept as "remind_<sn>" either way.
 */
public class McldActivityWizardConfigWifi extends McldActivity implements View.OnClickListener
{
	private String           mSn;
	private String           mSsid;
	private String           mIp;

	private TextView         mTextViewDevid;
	private ClearEditText    mEditTextSsid;
	private ClearEditText    mEditTextPass;
	private CheckBox         mCheckBoxRemind;
	private Button           mButtonSkip;
	private Button           mButtonApply;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_configwifi"));

		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");

		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mEditTextSsid = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_ssid"));
		mEditTextPass = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_pass"));
		mCheckBoxRemind = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_remind"));
		mButtonSkip = (Button)findViewById(MResource.getViewIdByName(this, "button_skip"));
		mButtonApply = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));

		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSn);
		// The SSID field starts with the phone's own SSID, passed on from sign-in.
		mEditTextSsid.setText(mSsid);
		mButtonSkip.setOnClickListener(this);
		mButtonApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden for every click, before the branch.
		HideSoftKeyBoard(this);
		if(v == mButtonSkip)
		{
			startFinish();
		}
		else if(TextUtils.isEmpty(mEditTextSsid.getText()))
		{
			showToast(MResource.getStringValueByName(this, "mcs_blank_ssid"));
		}
		else
		{
			mcld_cls_network network = new mcld_cls_network();
			network.token = "ra0";
			// Both the interface and its Wi-Fi client are enabled with 1, the same encoding the
			// sign-in check reads.
			network.enable = 1;
			network.use_wifi_enable = 1;
			network.use_wifi_ssid = mEditTextSsid.getText().toString();
			network.use_wifi_passwd = mEditTextPass.getText().toString();
			mcld_ctx_net_set ctx = new mcld_ctx_net_set();
			ctx.sn = mSn;
			// Only the "ra0" network is sent in the request.
			ctx.networks = new mcld_cls_network[] {network};
			ctx.handler = mAgentNetSetHandler;
			mApp.mAgent.net_set(ctx);
			displayProgressDialog();
		}
	}

	Handler mAgentNetSetHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dismissProgressDialog();
			mcld_ret_net_set ret = (mcld_ret_net_set)msg.obj;
			if(ret.result == null)
			{
				// McldActivityWizardFinish reads this flag to list the Wi-Fi step in its summary.
				mApp.mWizardConfigWifi = true;
				startFinish();
			}
			else
			{
				MLog.e("ret_net_set return " + ret.result);
				// On failure the screen stays open for another try, and the reminder choice is not
				// saved.
				Toast.makeText(McldActivityWizardConfigWifi.this, ErrorUtils.getError(McldActivityWizardConfigWifi.this, ret.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	private void startFinish()
	{
		// The checkbox is saved under "remind_<sn>", e.g. "remind_X" for device X, on both skip
		// and success. The sign-in reads it to skip the Wi-Fi check next time.
		mApp.SetParam("remind_" + mSn, mCheckBoxRemind.isChecked());
		startActivity(new Intent(this, McldActivityWizardFinish.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
		// This step finishes so that Back from the last step does not return here.
		finish();
	}
}
