/*
 * Takes the device password for a serial, adds the device to the account, and then steps through
 * follow-up checks. Pressing Add sends dev_add. On success it sets app-wide flags and queries the
 * SD card. If that succeeds, a password under six characters goes to the change-password screen
 * and a longer one triggers net_get, whose "ra0" entry chooses between Wi-Fi setup and the finish
 * screen. A dev_add reply of "accounts.user.offline" hands the serial to the offline waiting
 * screen.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardAddDevPass extends McldActivity
{	
	private TextView     mTextViewState;
	private ClearEditText  mEditTextSn;	
	private ClearEditText  mEditTextPass;	
	private Button 		 mButtonCancel;
	private Button 		 mButtonAdd;
	
	private String            mState;
	/**
	 * Starts empty, so an untouched field still sends "" and the length check later sees 0.
	 */
	private String            mPass = "";
	private String            mSn;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_pass"));
		
		Intent intent = getIntent();
		mSn = intent.getStringExtra("sn"); 
		// Optional message from the caller. It is shown only when non-empty; otherwise the
		// layout's own text stays.
		mState = intent.getStringExtra("state");
		
		mTextViewState        = (TextView)findViewById(   MResource.getViewIdByName(this,"textview_state"));
		mEditTextSn           = (ClearEditText)findViewById(   MResource.getViewIdByName(this,"edittext_sn"));
		mEditTextPass         = (ClearEditText)findViewById(   MResource.getViewIdByName(this,"edittext_pass"));
		mButtonCancel = (Button)findViewById(MResource.getViewIdByName(this,"button_cancel"));
		mButtonAdd  = (Button)findViewById(MResource.getViewIdByName(this,"button_add"));
		
		if (mState != null && mState.length() > 0)
		{
			mTextViewState.setText(mState);
		}
		
		mEditTextSn.setText(mSn);

		mButtonCancel.setOnClickListener(mClickListenerCancel);
		mButtonAdd.setOnClickListener(mClickListenerAdd);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	//////OnClickListtener////
	public View.OnClickListener mClickListenerCancel = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			finish();
		}
	};
	
	public View.OnClickListener mClickListenerAdd = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			HideSoftKeyBoard(McldActivityWizardAddDevPass.this);
			// Only non-empty text is copied, so clearing the field keeps the last value in mPass.
			if (!TextUtils.isEmpty(mEditTextPass.getText()))
			{
				mPass = mEditTextPass.getText().toString();
			}
				
			mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
			ctx.sn = mSn;
			ctx.passwd = mPass;
			ctx.handler= mHandlerDevAddAck;
			mApp.mAgent.dev_add(ctx);
			
			// The dialog stays up through the whole chain and is dismissed by whichever reply ends
			// it.
			displayProgressDialog();
		}
	};
	
	Handler mHandlerDevAddAck = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mcld_ret_dev_add ret = (mcld_ret_dev_add)msg.obj;
			if(ret.result == null)
			{
				// Marks on the shared app object that the wizard added a device and that the
				// device list is to be refreshed.
				mApp.mWizardAddDev = true;
				mApp.mDevListForceRefresh = true;

			    mcld_ctx_sd_get ctx = new mcld_ctx_sd_get();
			    ctx.sn = mSn;
			    ctx.handler=mHandlerDiskCtlAck;
			    mApp.mAgent.sd_get(ctx);
			}
			else 
			{
			    dismissProgressDialog();
				MLog.e("mcld_ret_sign_in return "+ret.result);
				// For an offline device, the serial goes to the waiting screen, which polls until
				// the device comes online.
				if("accounts.user.offline".equals(ret.result))
				{
					Intent intent = new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardAddDevOffline.class).putExtra("sn", mSn);
					startActivity(intent);
					finish();
				}
				else
				{
					Toast.makeText(McldActivityWizardAddDevPass.this, ErrorUtils.getError(McldActivityWizardAddDevPass.this,ret.result), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	Handler mHandlerDiskCtlAck = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dismissProgressDialog();
			mcld_ret_sd_get ret = (mcld_ret_sd_get)msg.obj;
			if(ret.result == null)   
			{
				// Same threshold as the offline screen: fewer than six characters, including the
				// empty default, forces a password change.
				if(mPass.length()<6)
				{
					startActivity(new Intent(McldActivityWizardAddDevPass.this,
					        McldActivityWizardChangePass.class).putExtra("sn", mSn).putExtra("pass", mPass));
					finish();
				}
				else
				{
					onPassOkNext();
				}
			}
			else
			{
				// Offline here opens the finish screen, and the error toast below shows for every
				// failure, this one included.
				if("accounts.user.offline".equals(ret.result))
				{				
					startActivity(new Intent(McldActivityWizardAddDevPass.this,
					        McldActivityWizardFinish.class).putExtra("sn", mSn));
					finish();
				}
				Toast.makeText(McldActivityWizardAddDevPass.this, ErrorUtils.getError(McldActivityWizardAddDevPass.this,ret.result), Toast.LENGTH_LONG).show();
			}
		}
	};	
	
	Handler mHandlerNetGetAck = new Handler()
	{
		public void handleMessage(Message msg)
		{
		    dismissProgressDialog();
			mcld_ret_net_get ret = (mcld_ret_net_get)msg.obj;
			if(ret.result == null)   
			{
				mcld_cls_network wifiNetwork = null;
	        	// If more than one entry has the token "ra0", the last one wins.
	        	for(int i=0;i<ret.networks.length;i++)
	        	{
	        		if(ret.networks[i].token.equals("ra0"))
	        		{
	        			wifiNetwork = ret.networks[i];
	        		}			        		
	        	}
	        	// With no "ra0" entry, only the dialog is dismissed and the screen stays open.
	        	if(wifiNetwork!=null)
	        	{
	        		// Needs enable == 1 and a use_wifi_status other than "ok", with case kept;
	        		// that entry's SSID goes to the Wi-Fi setup screen.
	        		if(wifiNetwork.enable== 1 && !wifiNetwork.use_wifi_status.equals("ok"))
	        		{
	        			startActivity(new Intent(McldActivityWizardAddDevPass.this,
		        				McldActivityWizardConfigWifi.class).putExtra("sn", mSn).putExtra("ssid", wifiNetwork.use_wifi_ssid));
				        finish();
	        		}
	        		else
	        		{
				        Intent intent = new Intent(McldActivityWizardAddDevPass.this, McldActivityWizardFinish.class).putExtra("sn", mSn);
				        startActivity(intent);
				        finish();	   
	        		}
	        	}
			}
			else
			{
			    Toast.makeText(McldActivityWizardAddDevPass.this, ErrorUtils.getError(McldActivityWizardAddDevPass.this,ret.result), Toast.LENGTH_LONG).show(); 
			}
		}
	};	
	
	/**
	 * Called only after sd_get succeeds and the password has six or more characters.
	 */
	void onPassOkNext()
	{
	    mcld_ctx_net_get ctx = new mcld_ctx_net_get();
        ctx.sn = mSn;
        ctx.handler=mHandlerNetGetAck;
        mApp.mAgent.net_get(ctx);
        
        displayProgressDialog();
	}
}
