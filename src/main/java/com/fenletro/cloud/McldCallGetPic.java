/*
 * Fetches a cloud-stored picture for a device serial number and token and delivers it to the
 * caller's handler as an mcld_ret_pic_get reply. The constructor looks in the in-memory LruCache
 * and then in a PNG file in a cache folder; on a miss it queues a download on a static two-thread
 * pool. The download builds a request URI through the agent's message conversion, fetches it by
 * HTTP GET, decodes it, stores it on disk and in memory, and posts it to a Handler made on the
 * constructing thread. That Handler forwards the reply to mCtx.handler unless the context has been
 * cancelled.
 */
package com.fenletro.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云存储图片
 * 使用线程池下载，支持LruCache内存缓存和图片本地缓存
 */
public class McldCallGetPic {
	private mcld_agent mAgent;
	
	private mcld_ctx_pic_get mCtx;
	private mcld_ret_pic_get ret_pic_get;
	private LruCache<String, Bitmap> mMemoryCache;
	private static ExecutorService mThreadPool;
	private boolean saveOrNot = true;
	private final String mStoragePath;
	private String mFileName;
	private int mFromHandler;
	
	private static final String mFolderName = "MIPC_CACHE_IMAGE";
	
	public McldCallGetPic(mcld_agent agent, mcld_ctx_pic_get ctx) {
		mAgent = agent;
		mCtx = ctx;
		mFileName = ctx.token;
		ret_pic_get = new mcld_ret_pic_get();
		
		// init cache data
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is in bytes because sizeOf returns bytes. For example, a 256 MB heap limit
		// gives a 32 MB cache.
		int cacheSize = maxMemory / 8; // 取最大值的1/8
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes used by the pixel data. For example, a 640x480 ARGB_8888 bitmap has 2560
				// row bytes, so 2560 * 480 = 1,228,800.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// This must run before the cache lookup or download below, because both read mStoragePath.
		mStoragePath = getCachePath();
		
		// With a null token nothing is sent, so the caller's handler never gets a reply.
		if (ctx.token == null) {
			MLog.e("McldCallGetPic: token null");  
		} else if (ctx.token.equals("p2_xxxxxxxxxx")) {
			mFileName = ctx.sn;
			getImgFromUri();
		} else {
			// On a hit the reply is queued to mCtx.handler straight from the constructor, with no
			// worker thread involved.
			Bitmap bitmap = getImgFromCache(mFileName);
			if (bitmap != null) {
				Message retMessage = mCtx.handler.obtainMessage();
				ret_pic_get.img = bitmap;
				ret_pic_get.sn = mCtx.sn;
				ret_pic_get.token = mFileName;			
				retMessage.obj = ret_pic_get;
				retMessage.sendToTarget();
			} else {
				getImgFromUri();
			}
		}
	}
	
	/**
	 * Deletes only the direct entries of the cache folder. A non-empty subfolder stays, because
	 * File.delete fails on it. The method returns quietly when the folder is missing.
	 */
	public void clearPicCache()
	{
		File f = new File(mStoragePath);
		System.out.println("File.exists: " + f.exists());
		System.out.println("File.Dir: " + f.isDirectory());
		if (!f.exists() || !f.isDirectory())
		{
			return;
		}
		
        String[] fileList = f.list();
       
        if (fileList == null)
        {
        	return;
        }
        System.out.println(fileList.toString());
        
        for (int i=0; i<fileList.length; i++) {
                File file = new File(f, fileList[i]);
                file.delete();
        } 
	}
	
	/**
	 * get cache data path
	 */
	private String getCachePath() {
		String path;
		String state = Environment.getExternalStorageState();
		// Uses the external storage root when it is mounted, otherwise the app's cache directory.
		// Either way the cache lives in the same subfolder name.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = new StringBuilder(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append(mFolderName).toString(); 
		} else {
			path = new StringBuilder(mAgent.mApp.getCacheDir().getPath()).append(File.separator).append(mFolderName).toString();
		}
		return path;
	}
	
	private void getImgFromUri() {
		
		// A Handler built with no Looper argument is bound to the calling thread, so that thread
		// needs a Looper. Replies then arrive on it, not on the pool thread.
		Handler handlerGetImageAck = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				if (mCtx.isCancelled) {
					return;
				}
				Message msg_tmp = mCtx.handler.obtainMessage();
				if (msg.obj != null) {
					ret_pic_get.img = msg.obj;
				} else {
					// A failed download posts null. The method then retries the caches, so img may
					// still end up null.
					ret_pic_get.img = getImgFromCache(mFileName);
				}
				
				ret_pic_get.sn = mCtx.sn;
				ret_pic_get.token = mFileName;			
				msg_tmp.obj = ret_pic_get;
				msg_tmp.sendToTarget();
                return;
				
            } 
			
		};
		
		// Double-checked lazy creation of the pool shared by every instance. At most two downloads
		// run at once and the rest wait in its queue.
		if (mThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mThreadPool == null) {
					mThreadPool =  Executors.newFixedThreadPool(2);
				}
			}
		}
		
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				URI image_uri = getImageURI(mCtx.sn, mCtx.token);
				Bitmap bmp = getImageFormUri(image_uri);
				MLog.i("runnable run");
				if (bmp != null) {
					// The bitmap is saved to disk and memory before the ack is posted. That way
					// the fallback lookup in the handler can find it.
					if (saveOrNot) {
						saveBitmap(mFileName, bmp);
					}
					mMemoryCache.put(mFileName, bmp);
					MLog.i("save " + mFileName + " OK");
				}
				Message msg = handlerGetImageAck.obtainMessage();
				msg.obj = bmp;
				msg.sendToTarget();
			}
		});
		 
	
	}
	
	private void saveBitmap(String filename, Bitmap bmp) {
		File f = new File(mStoragePath);
		if (!f.exists()) {
			// mkdir creates only the last folder level, so the parent must already exist.
			f.mkdir();
		}
		File mCurrentPhotoFile = new File(f + File.separator + filename + ".PNG");	
		try {
			mCurrentPhotoFile.createNewFile();		
			FileOutputStream fos = new FileOutputStream(mCurrentPhotoFile);			
			// PNG is lossless, so the quality argument of 100 has no effect. An IOException is
			// printed and the picture is simply not saved.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private Bitmap getImgFromCache(String filename) {
		Bitmap bmp = mMemoryCache.get(filename);
		
		if (bmp == null) {
			StringBuilder builder = new StringBuilder(mStoragePath).append(File.separator).append(filename).append(".PNG");
			File f = new File(builder.toString());
			// An empty file counts as a miss. A bitmap read from disk is returned without being
			// added to mMemoryCache.
			if (f.exists() && f.length() > 0) {
				try {
					FileInputStream fis = new FileInputStream(f);			
					bmp = BitmapFactory.decodeStream(fis);
					fis.close();				
				}catch(Exception e) {		
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}
	
	private Bitmap getImageFormUri(URI uri) {
		if (uri == null) {
			return null;
		}
		MLog.i("--->" + uri.toString());
		Bitmap bitmap = null;
		
		HttpGet httpget = new HttpGet(uri);
		HttpClient httpclient = new DefaultHttpClient();
		// Connect timeout is 5 s and read timeout is 10 s. Each call makes its own client and
		// shuts its connection manager down in finally.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),5000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);
		ClientConnectionManager mccm = httpclient.getConnectionManager();
		try {
			HttpResponse response = httpclient.execute(httpget);
			MLog.i(response.getStatusLine().getReasonPhrase());
			// Any status other than 200, or any exception, is only logged. The method then returns
			// whatever bitmap was set, which is null unless decoding already succeeded.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(is);
				MLog.i("[" + bitmap.getRowBytes() + "]" + "<---" + uri.toString());
				is.close();
			}
		}catch(Exception e) {	
			MLog.e("get image failed");
			e.printStackTrace();		
		}finally {
			mccm.shutdown();
		}
		
		return bitmap;
	}
	
	private URI getImageURI(String sn, String token) {
		String url_type;
		String url_path;
		String msgDataJson;
		String jsonMsg = "";
		// The protocol version from the send-message component selects both the URL path and the
		// JSON form below.
		int iDstVersion = mAgent.mMcldCallSendMsg.mSpv;
		
		String mServerIP = (String) SharedPrefsUtils.getParam(mAgent.mApp, "server");
		url_type = "ccm";
		
		// sn and token are spliced in as they are. The result goes through msg_convert_json and
		// must come back non-empty, or no URI is built.
		msgDataJson = "{sess:{nid:'" + mAgent.getNidBaseSid() + "',sn:'" + sn + "'},token:'" + token + "'}";
		
		url_path = mAgent.mMEncrypt.msg_convert_type("ccm_pic_get", iDstVersion);
		jsonMsg = mAgent.mMEncrypt.msg_convert_json("ccm_pic_get", msgDataJson, iDstVersion);
		if (url_path == null || jsonMsg == null || url_path.length() == 0 || jsonMsg.length() == 0) {
			MLog.e("msg_convert_json fail");
			return null;
		}
		URI uri = null;
		// The per-instance counter is sent first as hfrom_handle. If jsonMsg fails to parse, it is
		// the only query parameter.
		mFromHandler++;
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        JSONObject jsonObj = null;
                
        qparams.add(new BasicNameValuePair("hfrom_handle", "" + mFromHandler));
        try {
			jsonObj = new JSONObject(jsonMsg);
			mAgent.mMcldCallSendMsg.jsonToUrl(qparams, jsonObj, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// A port of -1 means the default HTTP port. For example, a url_path of "abc" gives the
			// path "/ccm/abc.js".
			uri = URIUtils.createURI("http", mServerIP, -1,
					"/" + url_type + "/" + url_path + ".js", URLEncodedUtils.format(qparams, "UTF-8"), null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return uri;
	}
}
