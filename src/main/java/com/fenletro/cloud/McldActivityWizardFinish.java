/*
 * Builds the wizard's summary from three app flags and returns to the device list. Each set flag
 * adds one line of text. The trim removes the final newline, and the summary is empty when no flag
 * is set. Done starts the device list with the ssid and ip extras and closes this step.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * Last wizard step: lists what the wizard did (added, password changed, Wi-Fi set), and done
 * returns to the device list, which reloads because the steps set mDevListForceRefresh.
 */
public class McldActivityWizardFinish extends McldActivity implements View.OnClickListener
{
	private String           mSn;
	private String           mSsid;
	private String           mIp;

	private TextView         mTextViewDevid;
	private TextView         mTextViewSummary;
	private Button           mButtonDone;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_finish"));

		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn");
		mSsid = intent.getStringExtra("ssid");
		mIp = intent.getStringExtra("ip");

		mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mTextViewSummary = (TextView)findViewById(MResource.getViewIdByName(this, "textview_summary"));
		mButtonDone = (Button)findViewById(MResource.getViewIdByName(this, "button_done"));

		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSn);
		StringBuilder summary = new StringBuilder();
		if(mApp.mWizardAddDev)
			summary.append(MResource.getStringValueByName(this, "mcs_ui_wizard_added")).append("\n");
		if(mApp.mWizardChangePass)
			summary.append(MResource.getStringValueByName(this, "mcs_ui_wizard_pass_changed")).append("\n");
		if(mApp.mWizardConfigWifi)
			summary.append(MResource.getStringValueByName(this, "mcs_ui_wizard_wifi_set")).append("\n");
		// The trim drops the trailing "\n" of the last line; with no flag set the summary is
		// empty.
		mTextViewSummary.setText(summary.toString().trim());
		mButtonDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Only ssid and ip are forwarded; the serial number is not passed on.
		startActivity(createIntent(McldActivityDevList.class).putExtra("ssid", mSsid).putExtra("ip", mIp));
		finish();
	}
}
