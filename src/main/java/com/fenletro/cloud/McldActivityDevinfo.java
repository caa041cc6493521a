/*
 * Shows a device's details as key/value rows in a list, plus its logo. init looks the device up by
 * serial number: a known device that is not "online" gets four rows built from the cached record,
 * and otherwise dev_info_get is called. The reply handler then builds the rows, adds a
 * manufacturer row when allowed, and starts a worker thread. That thread downloads the logo over
 * HTTP and passes the bitmap to picHandler, which sets it on the main thread. mArrayListInfo is
 * the list handed to the adapter, and rows are appended to it.
 */
package com.fenletro.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class McldActivityDevinfo extends McldActivity{
    private DevinfoAdapter mDevinfoAdapter;
    private McldListView mListViewInfo;

    private ImageView mImageViewLogo;

    private String mSerialNumber = null;
    private mcld_ret_dev_info_get ret_dev_info_get;
    private mcld_dev mDev;
    private Bitmap bitmap;
    private List<Data> mArrayListInfo = new ArrayList<Data>();
    /**
     * Set from the mcs_style_luxcam string resource; when true the manufacturer row is left out.
     */
    private Boolean mStyleLux = false;

    /**
     * Handles the dev_info_get reply on the main thread; a null result means success and yields
     * four or five rows.
     */
    Handler mAgentDevinfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
            if (ret_dev_info_get.result == null) {
                Data mDeviceInfo = new Data();
                mDeviceInfo.setKey(MResource.getStringValueByName(
                        McldActivityDevinfo.this, "mcs_model"));
                mDeviceInfo.setValue(ret_dev_info_get.model);
                mArrayListInfo.add(mDeviceInfo);

                mDeviceInfo = new Data();
                mDeviceInfo
                        .setKey(MResource.getStringValueByName(
                                McldActivityDevinfo.this,
                                "mcs_software_version"));
                mDeviceInfo.setValue(ret_dev_info_get.ver);
                mArrayListInfo.add(mDeviceInfo);

                mDeviceInfo = new Data();
                mDeviceInfo.setKey(MResource.getStringValueByName(
                        McldActivityDevinfo.this, "mcs_device_id"));
                mDeviceInfo.setValue(ret_dev_info_get.sn);
                mArrayListInfo.add(mDeviceInfo);

                mDeviceInfo = new Data();
                mDeviceInfo.setKey(MResource.getStringValueByName(
                        McldActivityDevinfo.this, "mcs_nick"));
                mDeviceInfo.setValue(ret_dev_info_get.name);
                mArrayListInfo.add(mDeviceInfo);

                // The manufacturer row is added only for a non-empty mfc and only when the lux
                // style is off.
                if ((ret_dev_info_get.mfc != null) && !ret_dev_info_get.mfc.isEmpty() && !mStyleLux) {
                    mDeviceInfo = new Data();
                    mDeviceInfo.setKey(MResource.getStringValueByName(
                            McldActivityDevinfo.this, "mcs_manufacturer"));
                    mDeviceInfo.setValue(ret_dev_info_get.mfc);
                    mArrayListInfo.add(mDeviceInfo);
                }

                // The logo download blocks on the network, so it runs on its own thread while the
                // list is refreshed without waiting for it.
                Thread thread = new Thread(runnable);
                thread.start();
                mDevinfoAdapter.refreshList(mArrayListInfo);
                // Called after refreshList so the measured height matches the new number of rows.
                setListViewHeightBasedOnChildren(mListViewInfo);
                mListViewInfo.setBackgroundResource(MResource.getDrawableIdByName(McldActivityDevinfo.this, "listview_round"));
            } else {
                MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
                Toast.makeText(
                        McldActivityDevinfo.this,
                        ErrorUtils.getError(McldActivityDevinfo.this,
                                ret_dev_info_get.result), Toast.LENGTH_LONG)
                        .show();
            }
        }
    };
    
    /**
     * Runs on the worker thread and reads the reply stored by the handler; it posts a message only
     * when a logo URL is present.
     */
    Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
            Message retMessage = picHandler.obtainMessage(); 
            if (!"".equals(ret_dev_info_get.logo) && (ret_dev_info_get.logo != null)) {
                try {
                    
                    bitmap = downloadLogo(ret_dev_info_get.logo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Notify to update image.
                retMessage.obj = bitmap; 
                retMessage.what = 1; 
                retMessage.sendToTarget(); 
            }
        }
    };
    
    /**
     * Bound to the main thread, so the ImageView is only touched there; what 1 is the only case
     * handled.
     */
    Handler picHandler = new Handler()
    { 
        public void handleMessage(Message msg) 
        { 
            super.handleMessage(msg); 
            switch(msg.what) 
            { 
            case 1: 
                mImageViewLogo.setImageBitmap((Bitmap)msg.obj); 
                break; 
            } 
        } 
    }; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_devinfo"));
        init();
    }

    public void init() {

        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_about")));
        setActivityBackEvent();
        
        // Defaults to "false" when the resource is absent, so the manufacturer row is shown by
        // default.
        String style = MResource.getStringValueByName(this, "mcs_style_luxcam", "false");
        if (style.equals("true")) mStyleLux = true;

        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        // Null when the serial is not in the agent's device list; that case also falls through to
        // a network fetch.
        mDev = mApp.mAgent.mDevs.get_dev_by_sn(mSerialNumber);

        mImageViewLogo = (ImageView) findViewById(MResource.getViewIdByName(this, "logo"));
        mListViewInfo = (McldListView) findViewById(MResource.getViewIdByName(this, "listview_info"));
        mDevinfoAdapter = new DevinfoAdapter(this, mArrayListInfo);
        mListViewInfo.setAdapter(mDevinfoAdapter);
        
        if (mDev != null) {
            // Only an online device is queried; for any other status, rows come from the cached
            // record, with no manufacturer row and no logo.
            if ("online".equalsIgnoreCase(mDev.status)) {
                displayProgressDialog();
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = mSerialNumber;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                mApp.mAgent.dev_info_get(ctx_dev_info_get);
            } else {
                Data mDeviceInfo = new Data();
                mDeviceInfo.setKey(getString(MResource.getStringIdByName(this,
                        "mcs_model")));
                mDeviceInfo.setValue(mDev.model);
                mArrayListInfo.add(mDeviceInfo);

                mDeviceInfo = new Data();
                mDeviceInfo.setKey(getString(MResource.getStringIdByName(this,
                        "mcs_software_version")));
                mDeviceInfo.setValue(mDev.ver);
                mArrayListInfo.add(mDeviceInfo);

                mDeviceInfo = new Data();
                mDeviceInfo.setKey(getString(MResource.getStringIdByName(this,
                        "mcs_device_id")));
                mDeviceInfo.setValue(mDev.sn);
                mArrayListInfo.add(mDeviceInfo);

                mDeviceInfo = new Data();
                mDeviceInfo.setKey(getString(MResource.getStringIdByName(this,
                        "mcs_nick")));
                mDeviceInfo.setValue(mDev.name);
                mArrayListInfo.add(mDeviceInfo);

                mDevinfoAdapter.refreshList(mArrayListInfo);
                setListViewHeightBasedOnChildren(mListViewInfo);
                mListViewInfo.setBackgroundResource(MResource.getDrawableIdByName(McldActivityDevinfo.this, "listview_round"));
            }
        } else {
            displayProgressDialog();
            mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
            ctx_dev_info_get.sn = mSerialNumber;
            ctx_dev_info_get.handler = mAgentDevinfoHandler;
            mApp.mAgent.dev_info_get(ctx_dev_info_get);
        }
    }

    /**
     * Uses a 5000 ms connect and 10000 ms read timeout, and returns null for a non-200 status or
     * any exception in the request. The finally block shuts down the client's connection manager,
     * so each call frees the client it created.
     */
    private Bitmap downloadLogo(String url) throws Exception {
        HttpGet httpget = new HttpGet(url);
        HttpClient httpclient = obtainClient(5000, 10000);
        ClientConnectionManager connectionManager = httpclient.getConnectionManager();
        Bitmap bitmap = null;
        try {
            HttpResponse httpResponse = httpclient.execute(httpget);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                InputStream input = httpResponse.getEntity().getContent();
                bitmap = BitmapFactory.decodeStream(input);
                MLog.i("[" + bitmap.getRowBytes() + "]<---" + url.toString());
                input.close();
            }
        } catch (Exception e) {
            MLog.e("get image failed");
            e.printStackTrace();
        } finally {
            connectionManager.shutdown();
        }
        return bitmap;
    }

    /**
     * Builds a new client on each call; both timeouts are in milliseconds, as HttpConnectionParams
     * takes them.
     */
    public HttpClient obtainClient(int mConnTimeout,int mSoTimeout) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),mConnTimeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), mSoTimeout);
        return httpClient;
    }
    /**
     * Plain key/value row consumed by DevinfoAdapter; the key is a localized label and the value
     * comes from the reply or the cached device.
     */
    public class Data {

        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
