/*
 * Lets the user replace a device's password during the add-device wizard, then uses a chain of
 * agent calls to decide whether the device still needs Wi-Fi setup. Apply calls dev_passwd_set
 * with the old password taken from the intent. On success the chain runs dev_add with the new
 * password or, when the app logged in by serial, signs in as the device after three seconds; both
 * branches end in net_get. mHandlerNetGetAck then opens the Wi-Fi config page or the finish page,
 * and the progress dialog stays up until a failure or that final step.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MResource;

public class McldActivityWizardChangePass extends McldActivity
{
    // Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_wizard_changepass"));

        // getStringExtra returns null for any missing extra, and mSn supplies the serial for every
        // agent call made below.
        Intent intent = getIntent();
        mSn = intent.getStringExtra("sn");
        mPass = intent.getStringExtra("pass");
        mSsid = intent.getStringExtra("ssid");
        mIp = intent.getStringExtra("ip");
        mTextViewDevid = (TextView)findViewById(MResource.getViewIdByName(this, "textview_devid"));
        mTextViewAddok = (TextView)findViewById(MResource.getViewIdByName(this, "textview_addok"));
        mEditTextNewPass = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_newpass"));
        mEditTextNewPassAgain = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_newpass_again"));
        mButtonApply = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));

        mTextViewDevid.setText(getString(MResource.getStringIdByName(this, "mcs_device_id")) + ": " + mSn);
        // Only under serial login is the header text replaced with a login-success message;
        // otherwise the layout's own text stays.
        if(mApp.isLoginBySerial)
            mTextViewAddok.setText(getString(MResource.getStringIdByName(this, "mcs_login_sucess")));

        mButtonApply.setOnClickListener(mClickListenerApply);

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns true without calling super, so the key is consumed and the page stays open;
        // every other key goes to the default handling.
        boolean ret = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                break;
            }
            default:
            {
                ret = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return ret;
    }
    
    // Definition of OnClickListener
    public View.OnClickListener mClickListenerApply = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            HideSoftKeyBoard(McldActivityWizardChangePass.this);
            // Checks run in order: both fields non-empty, then both at least 6 characters, then
            // equal. For example "abc123" and "abc124" pass the length check and fail on the
            // mismatch.
            if(!TextUtils.isEmpty(mEditTextNewPass.getText()) && !TextUtils.isEmpty(mEditTextNewPassAgain.getText()))
            {
                if(mEditTextNewPass.getText().length()<6 || mEditTextNewPassAgain.getText().length()<6)
                {
                    showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this, "mcs_password_range_hint")));
                }
                else if(!mEditTextNewPass.getText().toString().equals(mEditTextNewPassAgain.getText().toString()))
                {
                    showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this, "mcs_password_input_inconsistent")));
                }
                else
                {
                    // The new password is kept in a field because the ack handlers need it later
                    // for dev_add or sign_in.
                    mNewPass = mEditTextNewPass.getText().toString();
                    mcld_ctx_passwd_set ctx = new mcld_ctx_passwd_set();
                    ctx.sn = mSn;
                    ctx.old_passwd = mPass;
                    ctx.new_passwd = mNewPass;
                    ctx.handler = mHandlerPwdSetAck;
                    mApp.mAgent.dev_passwd_set(ctx);
                    // The dialog is dismissed only by a failure branch or by mHandlerNetGetAck, so
                    // it covers the whole chain of calls.
                    displayProgressDialog();
                }
            }
            else
            {
                showToast(getString(MResource.getStringIdByName(McldActivityWizardChangePass.this, "mcs_blank_password")));
            }
        }
    };

    // Definition of Handler
    Handler mHandlerPwdSetAck = new Handler()
    {
        public void handleMessage(Message msg)
        {
            mcld_ret_passwd_set set_ack = (mcld_ret_passwd_set)msg.obj;
            if(set_ack.result == null)
            {
                mApp.mWizardChangePass = true;
                // The device now has the new password, so a retry of apply sends it as the old one.
                mPass = mNewPass;

                // Without serial login the device is added to the account with the new password.
                // With serial login the app instead signs in as the device itself, using the
                // serial as the user name, after a 3000 ms delay.
                if(!mApp.isLoginBySerial)
                {
                    mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
                    ctx.sn = mSn;
                    ctx.passwd = mNewPass;
                    ctx.handler = mHandlerDevAddAck;
                    mApp.mAgent.dev_add(ctx);
                }
                else
                {
                    (new Handler()).postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
                            ctx.user = mSn;
                            ctx.passwd = mNewPass;
                            // The server address is read from the manual_server app parameter and
                            // cast to String.
                            ctx.srv = (String)mApp.GetParam("manual_server");
                            ctx.handler = mAgentLoginHandler;
                            mApp.mAgent.sign_in(ctx);
                        }
                    }, 3000);                    
                }
            }
            else
            {
                // The counter only ever increases, so the fourth failure (count 4 > 3) opens the
                // finish page with the serial and closes this one, and the error toast is still
                // shown. Failures one to three only show the toast and leave the fields open for
                // another try.
                ++mTimesModify;
                dismissProgressDialog();
                if(mTimesModify>3)
                {
                    startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
                    finish();                    
                }
                Toast.makeText(McldActivityWizardChangePass.this, ErrorUtils.getError(McldActivityWizardChangePass.this, set_ack.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler mAgentLoginHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            mcld_ret_sign_in ret = (mcld_ret_sign_in)msg.obj;
            if(ret.result == null)
            {
                // Only a value equal to Boolean.TRUE under remind_<serial> skips the network
                // check, and then the finish page also gets the ssid and ip extras; any other
                // value goes on to net_get.
                if(Boolean.TRUE.equals(mApp.GetParam("remind_"+mSn)))
                {
                    startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn", mSn).putExtra("ssid", mSsid).putExtra("ip", mIp));
                    finish();
                }
                else
                {
                    mcld_ctx_net_get ctx = new mcld_ctx_net_get();
                    ctx.sn = mSn;
                    ctx.handler = mHandlerNetGetAck;
                    mApp.mAgent.net_get(ctx);
                }
            }
            else
            {
                dismissProgressDialog();
                Toast.makeText(McldActivityWizardChangePass.this, ErrorUtils.getError(McldActivityWizardChangePass.this, ret.result), Toast.LENGTH_LONG).show();
            }
        }
    };
    
    Handler mHandlerDevAddAck = new Handler()
    {
        public void handleMessage(Message msg)
        {
            mcld_ret_dev_add add_ack = (mcld_ret_dev_add)msg.obj;
            // Success goes straight to net_get for the same serial, so mHandlerNetGetAck ends both
            // the add path and the sign-in path.
            if(add_ack.result == null)
            {
                mcld_ctx_net_get ctx = new mcld_ctx_net_get();
                ctx.sn = mSn;
                ctx.handler = mHandlerNetGetAck;
                mApp.mAgent.net_get(ctx);
            }
            else
            {
                dismissProgressDialog();
                Toast.makeText(McldActivityWizardChangePass.this, ErrorUtils.getError(McldActivityWizardChangePass.this, add_ack.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    Handler mHandlerNetGetAck = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Dismissed first, so every outcome below, including finding no matching network,
            // leaves no dialog on screen.
            dismissProgressDialog();
            mcld_ret_net_get get_ack = (mcld_ret_net_get)msg.obj;
            if(get_ack.result == null)
            {
                mcld_cls_network network = null;
                // All entries are scanned and the last one whose token is ra0 is kept; if none
                // matches, no page is opened and this one stays as it is.
                for(int i=0; i<get_ack.networks.length; ++i)
                {
                    if(get_ack.networks[i].token.equals("ra0"))
                        network = get_ack.networks[i];
                }                    
                if(null != network)
                {
                    // Wi-Fi setup is opened only when the ra0 entry is enabled (enable == 1) and
                    // its status is not exactly "ok", and its current ssid is passed on. A
                    // disabled entry, or one already "ok", goes to the finish page.
                    if(network.enable == 1 && !network.use_wifi_status.equals("ok"))
                    {
                        startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardConfigWifi.class).putExtra("sn", mSn).putExtra("ssid", network.use_wifi_ssid));
                        finish();
                    }
                    else
                    {
                        startActivity(new Intent(McldActivityWizardChangePass.this, McldActivityWizardFinish.class).putExtra("sn", mSn));
                        finish();
                    }
                }
            }
            else
            {
                Toast.makeText(McldActivityWizardChangePass.this, ErrorUtils.getError(McldActivityWizardChangePass.this, get_ack.result), Toast.LENGTH_LONG).show();
            }
        }
    };

    // Member Definition
    private String mSn;
    /**
     * Old password for the next set call; it starts from the pass extra and is replaced by the new
     * password after a successful set.
     */
    private String mPass = "";
    private String mSsid;
    private String mIp;
    private String mNewPass = "";                       // new passwd        
    private int mTimesModify = 0;                       // times to set 

    private TextView mTextViewDevid;                    // extra:deviceid
    private TextView mTextViewAddok;
    private ClearEditText mEditTextNewPass;
    private ClearEditText mEditTextNewPassAgain;

    private Button mButtonApply;
}
