/*
 * Collects a device serial number, typed or filled in from a QR scan, and asks the agent to add
 * that device to the account. Tapping next checks the field and the agent's device list. It then
 * shows a progress dialog and calls dev_add with mAgentDevAddHandler as the callback, and that
 * handler opens the password page or the offline page, or shows an error toast. The QR image
 * starts McldActivityCapture for a result, and onActivityResult passes the scanned text through
 * scanQRcode to mOnScanQRcodeListener, which writes it into the serial field.
 */
package com.fenletro.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityWizardAddDevSn extends McldActivity
{
    // Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_wizard_adddev_sn"));

        mEditTextSn = (ClearEditText)findViewById(MResource.getViewIdByName(this, "edittext_sn"));
        mImageViewQrcode = (ImageView)findViewById(MResource.getViewIdByName(this, "imageview_qrcode"));
        mButtonCancel = (Button)findViewById(MResource.getViewIdByName(this, "button_cancel"));
        mButtonNext = (Button)findViewById(MResource.getViewIdByName(this, "button_next"));

        mImageViewQrcode.setOnClickListener(mClickListenerQrcode);
        // The QR button is hidden unless the device reports both a camera and autofocus, so a
        // camera without autofocus also hides it.
        if(	!getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA) ||
            !getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_AUTOFOCUS))
        {
            mImageViewQrcode.setVisibility(View.GONE);
        }
        mButtonCancel.setOnClickListener(mClickListenerCancel);
        mButtonNext.setOnClickListener(mClickListenerNext);
        // All three wizard flags start false on each new add-device run; the change-password page
        // sets mWizardChangePass to true once its step succeeds.
        mApp.mWizardAddDev = false;
        mApp.mWizardChangePass = false;
        mApp.mWizardConfigWifi = false;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, not the request code, so any result with RESULT_OK is
        // treated as a scan and its extras must carry the scanned text under "result".
        switch(resultCode)
        {
            case Activity.RESULT_OK:
            {
                Bundle bundle = data.getExtras();
                String result = bundle.getString("result");
                scanQRcode(result, mOnScanQRcodeListener);
            }
            break;
            default:
            {
                break;
            }            
        }
    }

    // Definition of OnClickListener
    public View.OnClickListener mClickListenerQrcode = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(McldActivityWizardAddDevSn.this, McldActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
    };

    public View.OnClickListener mClickListenerCancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    public View.OnClickListener mClickListenerNext = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            HideSoftKeyBoard(McldActivityWizardAddDevSn.this);
            // Emptiness is checked on the raw text, so a field of only spaces passes here and is
            // then trimmed to an empty serial for the lookup and the add.
            if(TextUtils.isEmpty(mEditTextSn.getText()))
            {
                showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_blank_device_id")));
            }
            else
            {
                mDev = mApp.mAgent.mDevs.get_dev_by_sn(mEditTextSn.getText().toString().trim());
                // A serial already in the device list blocks the add unless its status is
                // InvalidAuth, in any letter case; in that case dev_add is sent again.
                if(mDev != null && !"InvalidAuth".equalsIgnoreCase(mDev.status))
                {
                    showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_device_existed")));
                }
                else
                {
                    displayProgressDialog();
                    mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
                    // The serial is trimmed here and for the next steps.
                    ctx.sn = McldActivityWizardAddDevSn.this.mEditTextSn.getText().toString().trim();
                    // A fixed password string is sent at this step; a reply of
                    // accounts.pass.invalid is handled below by moving on to the password page
                    // rather than as an error.
                    ctx.passwd = "hack_pass_null";
                    ctx.handler = mAgentDevAddHandler;
                    mApp.mAgent.dev_add(ctx);
                }
            }
        }
    };

    // Definition of Handler
    Handler mAgentDevAddHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The dialog is dismissed before any check, so a null reply also clears it and then
            // leaves the page as it is.
            dismissProgressDialog();
            mcld_ret_dev_add ret = (mcld_ret_dev_add)msg.obj;
            if(ret == null)
                return;
            // A null result means the add succeeded, and the user still goes to the password page,
            // the same as for an invalid-password reply; both carry the trimmed serial.
            if(ret.result == null)
            {
                startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardAddDevPass.class).putExtra("sn", mEditTextSn.getText().toString().trim()));
                finish();
            }
            else
            {
                MLog.e("mcld_ret_sign_in return " + ret.result);
                if("accounts.pass.invalid".equals(ret.result))               // no valid password
                {
                    startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardAddDevPass.class).putExtra("sn", mEditTextSn.getText().toString().trim()));
                    finish();
                }
                else if("accounts.user.offline".equals(ret.result))          // device offline
                {
                    startActivity(new Intent(McldActivityWizardAddDevSn.this, McldActivityWizardAddDevOffline.class).putExtra("sn", mEditTextSn.getText().toString().trim()));
                    finish();
                }
                else
                {
                    // Any other error code leaves this page open with the serial unchanged and
                    // shows the text that ErrorUtils maps the code to.
                    Toast.makeText(McldActivityWizardAddDevSn.this, ErrorUtils.getError(McldActivityWizardAddDevSn.this, ret.result), Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    
    McldActivity.OnScanQRcodeListener mOnScanQRcodeListener = new OnScanQRcodeListener()
    {
        @Override
        public void scanComplete(String... result)
        {
            // A null array shows an invalid-QR toast; otherwise only its first element is used,
            // and it replaces the field's text without trimming or checking.
            if(null == result)
                showToast(getString(MResource.getStringIdByName(McldActivityWizardAddDevSn.this, "mcs_invalid_qrcode")));
            else
                mEditTextSn.setText(result[0]);
        }        
    };
    
    // Member Definition
    private ClearEditText mEditTextSn;
    private ImageView mImageViewQrcode;
    private Button mButtonCancel;
    private Button mButtonNext;

    /**
     * Device found by the last lookup in the next-button handler, used only to decide whether the
     * serial is a duplicate.
     */
    private mcld_dev mDev;
}
