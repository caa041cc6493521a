/*
 * Shows a two-tab network screen whose tabs host the ethernet and Wi-Fi info activities. The
 * device serial number from the launching intent is forwarded to both tab activities. A back
 * button closes the screen. An optional "interface" extra selects which tab is shown first.
 */
package com.fenletro.cloud;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.util.MResource;

public class McldActivityTab extends TabActivity {
	
	private String mSerialNumber = null;
	private String mInterface = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_main"));
		TextView mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		Button mButtonBack = (Button) findViewById(MResource.getViewIdByName(this, "button_back"));
		
		// Read under the key "SerialNumber" but forwarded to the tabs under "sn". If the extra is
		// absent this stays null and null is forwarded.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mTextViewTitle.setText(MResource.getStringValueByName(this, "mcs_network"));
		
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Inflated with no parent so the view can be handed to a tab as its custom indicator.
		View etherNet = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_left"), null);
		TextView etherNetText = (TextView) etherNet.findViewById(MResource.getViewIdByName(this, "tab_label_left"));
		etherNetText.setText(MResource.getStringValueByName(this, "mcs_ethernet"));
		View wifi = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_right"), null);
		TextView wifiText = (TextView) wifi.findViewById(MResource.getViewIdByName(this, "tab_label_right"));
		wifiText.setText(MResource.getStringValueByName(this, "mcs_wifi"));
		TabHost tabHost = getTabHost();
		
		Intent etherNetIntent=new Intent();
		etherNetIntent.putExtra("sn", mSerialNumber); 
		etherNetIntent.setClass(this, McldActivityEtherInfo.class);
	
		Intent wifiIntent=new Intent();
		wifiIntent.putExtra("sn", mSerialNumber); 
		wifiIntent.setClass(this,McldActivityWifiInfo.class);
		
		// Tabs are indexed in the order they are added, so ethernet is index 0 and Wi-Fi is index
		// 1. The tag "network" belongs to the Wi-Fi tab.
		tabHost.addTab(tabHost.newTabSpec("etherNet").setIndicator(etherNet).setContent(etherNetIntent));
		tabHost.addTab(tabHost.newTabSpec("network").setIndicator(wifi).setContent(wifiIntent));
		
		mInterface = getIntent().getStringExtra("interface");
		// The null check comes first so a missing extra is skipped safely. Any value other than
		// exactly "wifi" leaves the first (ethernet) tab selected.
		if(mInterface != null && mInterface.equals("wifi")){
			tabHost.setCurrentTab(1);
		}
	}
}
