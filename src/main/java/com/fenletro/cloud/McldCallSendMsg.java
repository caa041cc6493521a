/*
 * Builds and sends one HTTP GET request per outgoing message and reports the outcome to the
 * caller's Handler. sendMsg fills in defaults, converts the message through mAgent.mMEncrypt,
 * flattens its JSON into query parameters with jsonToUrl, checks connectivity, and then runs the
 * request on a five-thread pool. The worker strips the callback wrapper from the reply, converts
 * its data back, and posts a mcld_ret_send_msg. On success that result carries the JSON in obj; on
 * failure its result field names the error. cancelRequest and sendRetErr share ctx.isCancelled, so
 * errors for a cancelled request are dropped.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.fenletro.util.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McldCallSendMsg {
	mcld_agent mAgent = null;
	/**
	 * Raised before every send, so each request carries the next value as hfrom_handle (the first
	 * send uses 2).
	 */
	public Integer mFromHandle = 1;
	private ExecutorService mExecutorService = null;
	public String mHostDefault = "203.0.113.10:7080";
	public String mToDefault = "ccm";
	
	/**
	 * Passed to the outgoing conversions; 0 or 1, set from the device reply during sign-in.
	 */
	public int mSpv = 0;
	public McldCallSendMsg(mcld_agent agent) {
		mAgent = agent;
		// At most five requests run at once; further submits queue until a thread is free.
		mExecutorService = Executors.newFixedThreadPool(5);
	}

	public void sendMsg(final mcld_ctx_send_msg ctx) {
		// A null host falls back to the "server" preference, and a timeout of -1 means the default
		// of 10000 ms to connect or 20000 ms for the socket.
		if (ctx.host == null)
			ctx.host = (String) SharedPrefsUtils.getParam(mAgent.mApp,
					"server");
		if (ctx.to == null)
			ctx.to = mToDefault;
		if (ctx.timeout_connect == -1)
			ctx.timeout_connect = 10000;
		if (ctx.timeout_socket == -1)
			ctx.timeout_socket = 20000;
		
		// A one-element array lets the anonymous Runnable read refer; a null refer becomes 0, and
		// a non-Integer refer fails the cast here.
		final int[] index = new int[1];
		if (ctx.refer != null)
			index[0] = (Integer) ctx.refer;
		java.net.URI uri;
		try {
			String dstMsgType = mAgent.mMEncrypt.msg_convert_type(ctx.msg_type, mSpv);
			String dstMsgJson = mAgent.mMEncrypt.msg_convert_json(ctx.msg_type, ctx.msg_json, mSpv);
			// A null or empty result from either conversion is reported as err.system before any
			// network work is done.
			if ((dstMsgType == null) || (dstMsgJson == null) || (0 == dstMsgType.length()) || (0 == dstMsgJson.length())) {
				MLog.e("msg_convert_json fail");
				sendRetErr(ctx,"err.system");
				return;
			}

			mFromHandle++;
			List<NameValuePair> qparams = new ArrayList<NameValuePair>();
			qparams.add(new BasicNameValuePair("hfrom_handle", ""+ mFromHandle));
			if (ctx.qid != null)
				qparams.add(new BasicNameValuePair("hqid", ctx.qid));
			JSONObject jobj = new JSONObject(dstMsgJson);
			// Passing an empty path gives top-level keys the "d" prefix used by jsonToUrl.
			jsonToUrl(qparams, jobj, "");

			// Port -1 leaves the port to the host string. The path is /<to>/<converted type>.js,
			// and the query holds the flattened, UTF-8 encoded parameters.
			uri = URIUtils.createURI("http", ctx.host, -1, "/" + ctx.to
					+ "/" + dstMsgType + ".js",
					URLEncodedUtils.format(qparams, "UTF-8"), null);
			
			MLog.i("URI", "URI--->" + uri.getPath());
		} catch (JSONException jsonEx) {
			MLog.e("JSONException");
			jsonEx.printStackTrace();
			sendRetErr(ctx,"err.system");
			return;
		} catch (java.net.URISyntaxException uriEx) {
            MLog.e("URISyntaxException");
			uriEx.printStackTrace();
			sendRetErr(ctx,"err.system");
			return;
		}

		ConnectivityManager conMan = (ConnectivityManager) mAgent.mApp.getSystemService(
		                Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();  
		// No active or available network is reported at once as err.network and nothing is
		// submitted.
		if (netInfo == null || !netInfo.isAvailable()) {
			sendRetErr(ctx,"err.network");
			return;
		}  
		final HttpGet httpget = new HttpGet(uri);
		// The Future is kept on ctx so cancelRequest can interrupt this worker.
		ctx.future = mExecutorService.submit(new Runnable() {
			ClientConnectionManager connectionManager;
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();   
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), ctx.timeout_connect);  
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), ctx.timeout_socket);  
				connectionManager = httpClient.getConnectionManager();   	
				
				HttpResponse response = null;
				try {
					response = httpClient.execute(httpget);
				} catch (ClientProtocolException e) {
				    connectionManager.shutdown();  				
					MLog.i("ClientProtocolException<---");
					e.printStackTrace();
					sendRetErr(ctx,"err.system");
					return;
				} catch (IOException e) {
				    connectionManager.shutdown();  				
					MLog.i("IOException<---");
					e.printStackTrace();
					// Any I/O failure during execute, including a connect or read timeout, is
					// reported as err.timeout rather than err.system.
					sendRetErr(ctx,"err.timeout");
					return;
				}

				// cancelRequest(true) interrupts this thread; the check stops a cancelled request
				// before its body is read, and no message is sent.
				if (Thread.currentThread().isInterrupted()) {
				    connectionManager.shutdown();  				
					MLog.i("Thread interrupted");
					return;
				}
					
				BufferedReader reader = null;
				StringBuilder sb = new StringBuilder(); 
				try {   
					reader = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent())); 
					 
					String line = null;      
					while ((line = reader.readLine()) != null) {   
						sb.append(line);    
					}      
				} catch (IllegalStateException e) {  
					MLog.e("IllegalStateException");
					e.printStackTrace();
					sendRetErr(ctx,"err.system");
					return;
				} catch (IOException e) {  
					MLog.e("IOException");
					e.printStackTrace();
					sendRetErr(ctx,"err.system");
					return;
				}
				finally {		
					try { 	
						if (reader != null)
							reader.close();  
					    connectionManager.shutdown();  				
					} catch (IOException e) {  
						MLog.e("IOException");
						e.printStackTrace();
					}  	
				}
				String strAck = sb.toString();
				
				// the reply is wrapped as callback({...}); take the JSON between the parentheses
				int from_index = strAck.indexOf('(');
				int to_index = strAck.lastIndexOf(')');
				// Requires at least one character between the braces and requires the braces to
				// sit right inside the parentheses. For example, "f({})" gives from 1 and to 4,
				// passes, and yields "{}", while "f()" gives to 2 <= 3 and is rejected.
				if ((to_index <= (from_index + 2))
						|| (strAck.charAt(from_index + 1) != '{')
						|| (strAck.charAt(to_index - 1) != '}')) {
					MLog.e("invalid response");
					sendRetErr(ctx,"err.system");
					return;
				}
				strAck = strAck.substring(from_index + 1, to_index);

				Message retMessage = ctx.handler.obtainMessage();
				try {
					JSONObject json = new JSONObject(strAck);
					String iType = json.optString("type");
					JSONObject jsonOrgData = json.optJSONObject("data");
					if (null == iType || null == jsonOrgData) {
						MLog.e("fail when optJSONObject");
						sendRetErr(ctx,"err.system");
						return;
					}
					// Replies are converted with version 1 no matter what mSpv is.
					String iStringNewData = mAgent.mMEncrypt.msg_convert_json (iType, jsonOrgData.toString(), 1);
					if ((null == iStringNewData) || (0 == iStringNewData.length())) {
						MLog.e("fail when msg_convert_json");
						sendRetErr(ctx,"err.system");
						return;
					}
					JSONObject jsonData = new JSONObject(iStringNewData);
					MLog.i("Result", iType);

					// Only the success message checks the interrupt flag; on success result stays
					// unset and obj holds the converted JSON.
					if (!Thread.currentThread().isInterrupted()) {
						mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
						ret_send_msg.obj = jsonData;
						// The success message carries the captured int, but sendRetErr passes
						// ctx.refer as it stands.
						ret_send_msg.refer = index[0]; 
						retMessage.obj = ret_send_msg;
						retMessage.sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendRetErr(ctx,"err.system");
					return;
				}
			}
		});
	}
	
	public void cancelRequest(mcld_ctx_send_msg ctx) {
		// Setting the flag first makes sendRetErr drop any error the worker reports after this
		// point.
		ctx.isCancelled = true;
		if (ctx.future != null)
			ctx.future.cancel(true);
	}
	
	private void sendRetErr (mcld_ctx_send_msg ctx, String errorName) {
		if (ctx.isCancelled)
			return;
		mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
		ret_send_msg.refer = ctx.refer;
		ret_send_msg.result = errorName;
		Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret_send_msg;
		retMessage.sendToTarget();
		return;
	}
	
	/**
	 * Flattens JSON into query pairs. Nested object keys join with "_", top-level keys get "d",
	 * and an object value also adds its own key with "1". For example, {a:1,b:[x,y],c:{e:2}} gives
	 * da=1, db__x_countz_=2, db=x, db_1=y, dc=1 and dc_e=2.
	 */
	public void jsonToUrl (List<NameValuePair> qparams, Object obj, String path) {
		String n_path;
		if (obj instanceof JSONArray) {
			JSONArray jobj = (JSONArray)obj;
			qparams.add(new BasicNameValuePair(path + "__x_countz_", ""+ jobj.length()));
			for (int i = 0; i != jobj.length(); i++) {
				// Element 0 reuses the array's path, and later elements append "_i", or "di" when
				// the path is empty.
				n_path = path + ((i == 0)?"":(((path.length() == 0)?"d":"_") + i));
				if (jobj.opt(i) instanceof JSONObject) {
					qparams.add(new BasicNameValuePair(n_path, "1"));
					jsonToUrl(qparams, jobj.opt(i), n_path);
				} else {
					qparams.add(new BasicNameValuePair(n_path, jobj.opt(i).toString()));
				}
			}
		} else {
			JSONObject jobj = (JSONObject)obj;		           
			Iterator<String> iter = jobj.keys();
			while(iter.hasNext()){
				String key = iter.next();
				Object value = jobj.opt(key);
				n_path = path + (path.length() > 0 ?"_":"d") + key;

				if (value instanceof JSONArray) {  
					jsonToUrl(qparams, value, n_path);
				} else if (value instanceof JSONObject) {
					qparams.add(new BasicNameValuePair(n_path, "1"));
					jsonToUrl(qparams, value, n_path);
				} else {
					qparams.add(new BasicNameValuePair(n_path, value.toString()));
				}
			}
		}
	}
	
	/**
	 * With a "ret" object, the "code" is returned only for subdev.exceed.user or
	 * accounts.pass.invalid, and otherwise "sub" is returned. Without "ret", "result" is used.
	 * optString yields "" when a key is missing.
	 */
	public static String getErrorString(JSONObject jsonData) {
		String errorCode = null;
		if (jsonData.has("ret")) {
			JSONObject resultJsonObject = jsonData.optJSONObject("ret");		
			errorCode = resultJsonObject.optString("code");  
			if (!("subdev.exceed.user".equalsIgnoreCase(errorCode)) && !("accounts.pass.invalid".equalsIgnoreCase(errorCode))) {			
				errorCode = resultJsonObject.optString("sub");     
	        }  	        
		} else {
			errorCode = jsonData.optString("result");
		}
		return errorCode;
	}
	
	/**
	 * Case-insensitive match against the invalid sid, nid, lid or session codes; a null code
	 * returns false.
	 */
	public static boolean handleIdError(String errorCode) {
		if ("accounts.sid.invalid".equalsIgnoreCase(errorCode) || "invalid sid".equalsIgnoreCase(errorCode) || 
				"accounts.nid.invalid".equalsIgnoreCase(errorCode) || "invalid nid".equalsIgnoreCase(errorCode) || 
				"accounts.lid.invalid".equalsIgnoreCase(errorCode) || "invalid lid".equalsIgnoreCase(errorCode) ||
				"ccms.session.invalid".equalsIgnoreCase(errorCode) || "InvalidSession".equalsIgnoreCase(errorCode)) {
			return true;
		} 
		return false;
	}
}
