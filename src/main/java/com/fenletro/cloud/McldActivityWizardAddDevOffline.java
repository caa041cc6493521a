/*
 * Waits for a device named by serial to come online, polling every five seconds, and then sends
 * the user on to the next screen. Each poll calls dev_add, or signs in with the serial and
 * password when the app logs in by serial. The reply handlers decide whether to post the poll
 * runnable again through mHandlerQuery or to leave for another screen. After a successful sign-in,
 * an SD query and then a network query on the "ra0" token choose between changing a short
 * password, configuring Wi-Fi, or returning to the device list.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardAddDevOffline extends McldActivity
{
	/**
	 * Set in onDestroy and checked by the runnable, so a poll that fires after destroy sends no
	 * request.
	 */
	private boolean          mIsStop = false;
	/**
	 * Delay in milliseconds between polls, used for the first post and for every repost.
	 */
	private final Integer    QUERY_STATUS_INTERVAL = 5000;
	/**
	 * Built during construction of the activity, so it is bound to that thread's looper and the
	 * runnable runs there.
	 */
	Handler                  mHandlerQuery = new Handler();
	
	private String           mSn;
	private String           mIp;
	private String           mSsid;
	private String           mPass;
	private String           mServer;
	
	private TextView		 mTextViewDevid;
	private Button 			 mButtonCancel;
	RelativeLayout   		 mLayoutTitle;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_offline"));
		
		Intent intent = getIntent();
		mSn   = intent.getStringExtra("sn"); 
		mIp   = intent.getStringExtra("ip");
		mPass = intent.getStringExtra("pass");
		// The sign-in server comes from an app-wide parameter, not from the intent.
		mServer=(String)mApp.GetParam("manual_server");       
		
		mLayoutTitle = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "relative_layout_title"));
		// Serial-login mode hides the title bar; the same flag later makes each poll use sign_in
		// instead of dev_add.
		if (mApp.isLoginBySerial)
		    mLayoutTitle.setVisibility(View.GONE);
		
		mTextViewDevid        = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mButtonCancel = (Button)findViewById(MResource.getViewIdByName(this,"button_cancel"));
		
		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSn);
		mButtonCancel.setOnClickListener(mClickListenerCancel);
		
		// The first poll waits a full interval instead of running at once.
		mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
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
		// Removing callbacks drops a queued poll; the flag then turns any poll that a late reply
		// posts again into a no-op.
		mHandlerQuery.removeCallbacks(mRunnableQueryDeviceStatus);
		mIsStop = true;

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
	
	/**
	 * One poll. Nothing here posts it again: polling goes on only when a reply handler reposts it.
	 */
	final Runnable mRunnableQueryDeviceStatus = new Runnable(){
		public void run() {
			if (!mIsStop)
			{
				if(!mApp.isLoginBySerial)
			    {
			    	mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
					// A fixed literal is sent as the password instead of mPass; the reply's result
					// code decides where to go next.
					ctx.passwd = "hack_pass_null";
					ctx.sn = mSn;
					ctx.handler = mAgentHandlerDevAdd;
					mApp.mAgent.dev_add(ctx);
			    }
			    else
			    {
			        // In serial login the serial is the user name, and the password from the
			        // intent is sent to mServer.
			        mcld_ctx_sign_in ctx_in = new mcld_ctx_sign_in();
			        ctx_in.user = mSn;
			        ctx_in.passwd = mPass;
			        ctx_in.srv = mServer;
			        ctx_in.handler = mAgentHandlerLogin;
			        mApp.mAgent.sign_in(ctx_in);
			    }
			}
		}
	};
	
	/**
	 * Reply to sign_in, where a null result means success.
	 */
	Handler mAgentHandlerLogin = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mcld_ret_sign_in ret = (mcld_ret_sign_in)msg.obj;
			if (ret.result == null)
			{
			    // The dialog stays up through sd_get, and mAgentDiskAckHandler dismisses it.
			    displayProgressDialog();
				mcld_ctx_sd_get ctx = new mcld_ctx_sd_get();
				ctx.sn = mSn;
				ctx.handler = mAgentDiskAckHandler;
				mApp.mAgent.sd_get(ctx);
			}
			else
			{
				MLog.e("mcld_ret_sign_in return "+ ret.result);
				// "accounts.user.offline" reposts the poll without a toast. An invalid password
				// shows a toast and closes the screen, and any other error shows a toast but keeps
				// polling.
				if(ret.result.equals("accounts.user.offline"))
				{
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				}
				else
				{
					dismissProgressDialog();
					if(ret.result.equals("accounts.pass.invalid"))
					{
					    Toast.makeText(McldActivityWizardAddDevOffline.this, ErrorUtils.getError(McldActivityWizardAddDevOffline.this,ret.result), Toast.LENGTH_LONG).show();
					    finish();
					}
					else
					{
				        Toast.makeText(McldActivityWizardAddDevOffline.this, ErrorUtils.getError(McldActivityWizardAddDevOffline.this,ret.result), Toast.LENGTH_LONG).show();
				        mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
					}
				}
			}
		}
	};
	
	/**
	 * Reply to dev_add. "accounts.user.offline" keeps polling, and a success or an invalid password
	 * hands the serial to the password screen. Other errors show a toast; nothing posts the runnable
	 * again, so polling stops there.
	 */
	Handler mAgentHandlerDevAdd = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mcld_ret_dev_add ret = (mcld_ret_dev_add)msg.obj;
			if (ret.result != null)
			{
				MLog.e("mcld_ret_sign_in return "+ ret.result);
				if(ret.result.equals("accounts.user.offline"))
				{
					mHandlerQuery.postDelayed(mRunnableQueryDeviceStatus, QUERY_STATUS_INTERVAL);
				}
				else if (ret.result.equals("accounts.pass.invalid"))
				{
					Intent intent = new Intent();
					intent.setClass(McldActivityWizardAddDevOffline.this, McldActivityWizardAddDevPass.class);
					intent.putExtra("sn", mSn);
					startActivity(intent);	
					finish();	
				}
				else
				{
					Toast.makeText(McldActivityWizardAddDevOffline.this, ErrorUtils.getError(McldActivityWizardAddDevOffline.this,ret.result), Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// A null result means the device was added: on to the password step, as WizardAddDevSn does.
				startActivity(new Intent(McldActivityWizardAddDevOffline.this, McldActivityWizardAddDevPass.class).putExtra("sn", mSn));
				finish();
			}
		}
	};	
	
	/**
	 * Reply to sd_get. Only a null result goes further; every other path ends at the log line
	 * below and leaves the screen open.
	 */
	Handler mAgentDiskAckHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			dismissProgressDialog();
			mcld_ret_sd_get ret = (mcld_ret_sd_get)msg.obj;
			if(ret.result == null)   
			{
				// For example, pass "1234" (length 4) goes to the change-password screen with sn,
				// pass, ssid and ip. Six or more characters go on to the network check.
				if(mPass.length()<6)
				{
					startActivity(new Intent(McldActivityWizardAddDevOffline.this,
					        McldActivityWizardChangePass.class).putExtra("sn", mSn).putExtra("pass", mPass).putExtra("ssid", mSsid).putExtra("ip", mIp));
			         finish();
				}
				else
				{
					// The network check runs only when "remind_" plus the serial is unset or
					// false. When it is true, the code falls through to the log below and nothing
					// more happens.
					if(mApp.GetParam("remind_"+mSn)==null||!(Boolean)mApp.GetParam("remind_"+mSn))
					{

						dismissProgressDialog();
						mcld_ctx_net_get ctx = new mcld_ctx_net_get();
						ctx.sn = mSn;
						// Requests only the "ra0" network, and the reply is read from entry 0.
						ctx.tokens = "ra0";
						ctx.handler = new Handler() {
							public void handleMessage(Message msg) {
								dismissProgressDialog();
								mcld_ret_net_get ret = (mcld_ret_net_get) msg.obj;
								if (ret.result == null) 
								{
									MLog.e(ret.networks[0].use_wifi_enable+"");
									MLog.e(ret.networks[0].net_info.status);
									MLog.e(ret.networks[0].use_wifi_status);
									// Wi-Fi setup opens when entry 0 has enable == 1 and net_info
									// status "ok" but use_wifi_status is not "ok", with case
									// ignored. Otherwise the device list is brought forward with
									// CLEAR_TOP.
									if(1==ret.networks[0].enable&&"ok".equalsIgnoreCase(ret.networks[0].net_info.status)&&!"ok".equalsIgnoreCase(ret.networks[0].use_wifi_status))
									{
										startActivity(new Intent(McldActivityWizardAddDevOffline.this,
										        McldActivityWizardConfigWifi.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
										finish();
										return;
									}
									else
									{
									    Intent intent = new Intent(McldActivityWizardAddDevOffline.this, McldActivityDevList.class).setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                        return;
									}		
								}
								// Reached only when net_get fails, because both success branches
								// return.
								MLog.e("mcld_ret_sign_in return " + ret.result);
								showToast(ret.result);
							}
						};
						mApp.mAgent.net_get(ctx);
						// This return skips the log below, so that log runs only when the SD query
						// failed or the remind flag was set.
						return;
					}
				}
			}
			MLog.e("ret_sd_get return "+ret.result);
		}
	};
	
	/**
	 * If the app logs in by serial and the string resource "mcs_ingore_devlist" is "true", the
	 * play screen opens directly with a fixed firmware string. Otherwise the device list is
	 * brought forward with CLEAR_TOP, carrying ssid and ip. Unlike the other exits, this one does
	 * not finish the screen.
	 */
	public void startDevListAvtivity()
	{
	    if(mApp.isLoginBySerial && MResource.getStringValueByName(this, "mcs_ingore_devlist", "false").equals("true"))
	    {
	        startActivity(createIntent(McldActivityPlay.class)
	                    .putExtra("SerialNumber", mSn)
	                    .putExtra("FirmwareVersion", "13.11.11.11.11"));
	    }
	    else
	    {   
	        Intent intent = new Intent();
	        intent.setClass(this, McldActivityDevList.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("ssid", mSsid);
	        intent.putExtra("ip", mIp);
	        startActivity(intent);  
        } 
	}
}
