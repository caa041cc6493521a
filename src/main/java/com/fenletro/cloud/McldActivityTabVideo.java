/*
 * Builds the per-device video hub: a tab host with a messages tab showing McldActivityHistory and
 * a local-resource tab showing McldActivityLocalResource. Both tabs receive the serial number and
 * firmware version taken from the launching intent. Below the tabs, layout rows open the live play
 * screen or the manage screen with the same two extras, then close this hub. Flags in the
 * application settings hide rows, and a string resource flag hides the "sets" row. The settings
 * flags are read from the McldApp instance obtained in onCreate.
 */
package com.fenletro.cloud;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.util.MResource;

public class McldActivityTabVideo extends TabActivity
{
   
	private String mSerialNumber = null;
	private String mFirmwareVersion;
	private Boolean mStyleLux = false;
	public McldApp mApp=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	// The cast only succeeds if the manifest's application class is McldApp; otherwise
    	// onCreate throws ClassCastException.
    	mApp = (McldApp)(getApplicationContext());
    	setContentView(MResource.getLayoutIdByName(this, "activity_mainvideo"));
    	mViewButton = (ImageView)findViewById(MResource.getViewIdByName(this, "img_forbutton"));
    	mViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
        
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        mFirmwareVersion = getIntent().getStringExtra("FirmwareVersion");
        
        //消息，本地资源，tab布局
        View messagesTab = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_leftvideo"), null);
		TextView messagesTabText = (TextView) messagesTab.findViewById(MResource.getViewIdByName(this, "tab_label_left"));
		messagesTabText.setText(MResource.getStringIdByName(this, "mcs_messages"));
		
		View localTab = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "tabmini_rightvideo"), null);
		TextView localTabText = (TextView) localTab.findViewById(MResource.getViewIdByName(this, "tab_label_right"));
		localTabText.setText(MResource.getStringIdByName(this, "mcs_local"));
		
		TabHost tabHost = getTabHost();

		
	
		Intent messagesIntent=new Intent();
		messagesIntent.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion);
		messagesIntent.setClass(this, McldActivityHistory.class);
	
		Intent localIntent=new Intent();
		localIntent.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion);
		localIntent.setClass(this,McldActivityLocalResource.class);
		
		// Messages is tab index 0 and local resources is index 1; no current tab is set, so
		// messages shows first.
		tabHost.addTab(tabHost.newTabSpec("etherNet").setIndicator(messagesTab).setContent(messagesIntent));
		tabHost.addTab(tabHost.newTabSpec("network").setIndicator(localTab).setContent(localIntent));
		
		//主页tab布局
		mSets = (LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
		mPlaysurface = (LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
		mSettings_main = (LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
		
		// Each row is hidden only when its flag is exactly "1". Because equals is called on the
		// setting value, a null flag would throw here.
		if(mApp.settings.disableVideo.equals("1")){
	    	 mPlaysurface.setVisibility(View.GONE);
	    }
	    if(mApp.settings.disableHistory.equals("1")){
	    	 mMessage.setVisibility(View.GONE);
	    }
	    if(mApp.settings.disableSettings.equals("1")){
	    	 mSettings_main.setVisibility(View.GONE);
	    }
		
		// The listeners are field initializers, so they already exist when onCreate attaches them.
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mSettings_main.setOnClickListener(mManageOnClickListener);
		
		// Only the exact value "true" turns on the lux style, which hides the "sets" row. "false"
		// is passed as the third argument of the lookup.
		String styleLuxcam = MResource.getStringValueByName(this, "mcs_style_luxcam", "false");  
		if(styleLuxcam.equals("true")){
			mStyleLux = true;
		}
		
		if(mStyleLux){
			mSets.setVisibility(View.GONE);
		}
	}
	private LinearLayout mSets;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	
	private ImageView mViewButton;
	/**
	 * 预览按钮
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			// The identity check means this listener acts only for the play surface row. Attached
			// to any other view, it does nothing.
			if(v == mPlaysurface) {
				Intent intents=new Intent(McldActivityTabVideo.this,McldActivityPlay.class);
				intents.putExtra("SerialNumber",mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion); 
				// The play screen is started with CLEAR_TOP, and then this hub finishes, so it
				// does not stay behind the play screen on the back stack.
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intents);
				finish();
			}
		}
	};
	
	View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			// Same pattern as the play listener: it acts only for the settings row, opens the
			// manage screen with the serial and firmware extras, and then finishes this hub.
			if(v == mSettings_main) {
				Intent intents=new Intent(McldActivityTabVideo.this,McldActivityManage.class);
				intents.putExtra("SerialNumber",mSerialNumber).putExtra("FirmwareVersion",mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intents);
				finish();
			}
		}
	};
    
}
