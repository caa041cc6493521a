/*
 * Runs the sign-in sequence as a chain of asynchronous requests. The constructor picks the server,
 * validates the credentials and starts McldCallCacsDh, and its callback either reports a failure
 * or calls login. Each reply Handler sends the next request: login, then device query, then queue
 * creation, then subscription. Any error ends the chain through sendRet, and the final step
 * reports a null result on success. Replies arrive on the Looper of the thread that built this
 * object, since the Handlers are created with no-argument constructors.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class McldCallSignIn {
	mcld_agent mAgent = null;
	mcld_ctx_sign_in mCtx = null;
	private Context mContext = null;

	public McldCallSignIn(mcld_agent agent, mcld_ctx_sign_in ctx) {
		mAgent = agent;
		mCtx = ctx;
		mContext = agent.mApp;
		// The cached signal server is the default, and a non-empty ctx.srv overrides it;
		// McldCallSendMsg later reads this "server" preference as its host.
		SharedPrefsUtils.setParam(mContext,"server", (String)SharedPrefsUtils.getParam(mContext, "signal_server_cache"));
		if ((ctx.srv != null) && (!ctx.srv.equals("")))
			SharedPrefsUtils.setParam(mContext,"server", ctx.srv);
		if ((ctx.user == null) || (ctx.user.length() == 0)) {
			MLog.e("User name can not be null");
			return;
		}
		if ((ctx.passwd == null) || (ctx.passwd.length() == 0)) {
			MLog.e("Pass can not be null");
			return;
		}
		McldCallCacsDh cacsDh = new McldCallCacsDh(agent);
		// A non-null key-exchange result is treated as an error and reported; null means it
		// succeeded, and login proceeds with mAgent.mShareKey.
		cacsDh.setOnDhCompletedListener(new McldCallCacsDh.OnDhCompletedListener() {
			@Override
			public void onDhCompleted(String result) {
				if (result != null) 
					sendRet(result);
				else 
					login();				
			}
		});
		cacsDh.start();
	}
	
	private void login () {
		byte[] passMd5Byte = null;
		try {
			passMd5Byte = mCtx.passwd.getBytes("iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 	
				
		// When is_encrypted is 0 the plain password is hashed with md5_ex_encrypt; otherwise the
		// stored value is used as already hashed. ISO-8859-1 maps each char to one byte.
		if (mCtx.is_encrypted == 0) {
			byte[] passByte = null;
			try {
				passByte = mCtx.passwd.getBytes("iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 	
			passMd5Byte = mAgent.mMEncrypt.md5_ex_encrypt(passByte);
		}
		// The hash is encrypted with the shared key from the key exchange and sent as hex.
		String passwd = mAgent.mMEncrypt.mdes_enc_hex(passMd5Byte, mAgent.mShareKey.getBytes());	
		sendMsg("cacs_login_req",
				"{lid:'" + mAgent.mLid +
				"', nid:'" + mAgent.getNidBaseLid() +
				"', user:" + JSONObject.quote(mCtx.user) + " , pass:'" + passwd +
				"', session_req:1" + ", param:[{name:'spv',value:'v1'},{name:'appid',value:'" +mAgent.mApp.getPackageName()+"'}]}",
				mHandlerCacsLoginAck);
	}

	/**
	 * Nothing is posted once the caller has cancelled; a null result marks success.
	 */
	private void sendRet (String result) {
		if (mCtx.isCancelled)
			return;		
		mcld_ret_sign_in ret_sign_in = new mcld_ret_sign_in();
		ret_sign_in.result = result;
		ret_sign_in.ctx_id = mCtx.getId();
		Message retMessage = mCtx.handler.obtainMessage();
		retMessage.obj = ret_sign_in;
		mCtx.handler.sendMessage(retMessage);
	}
	
	/**
	 * A transport error such as err.timeout takes priority. Otherwise a non-empty server "result"
	 * field is mapped through AgentUtils.err_adjust, and null means the step succeeded.
	 */
	private String getError(mcld_ret_send_msg ret_send_msg) {
		String errorString = null;
		if (ret_send_msg.result != null) {
			MLog.e("ret_send_msg return " + ret_send_msg.result);
			errorString = ret_send_msg.result;
		} else {
			String result = ((JSONObject)ret_send_msg.obj).optString("result");
			if (result.length() > 0) {
				errorString = AgentUtils.err_adjust(result);
			}
		}
	    return errorString;
	}

	private void sendMsg(String msgType, String msgJson, Handler handler) {
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.msg_type = msgType;
		ctx_send_msg.msg_json = msgJson;
		ctx_send_msg.handler = handler;
		mAgent.send_msg(ctx_send_msg);
	}
	
	/**
	 * Field initializers run before the constructor body, so all Handlers exist before the key
	 * exchange can call login.
	 */
	Handler mHandlerCacsLoginAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = getError(ret_send_msg);
			if (errorString != null) {
				sendRet(errorString);
			} else {
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				if (jsonObject != null) {
					String str_sid = jsonObject.optString("sid");
					// Drops the first two characters of sid and parses the rest as hexadecimal.
					mAgent.mSid = Long.parseLong(str_sid.substring(2), 16);
					mAgent.mSeq = jsonObject.optInt("seq");		

					if (mCtx.user != SharedPrefsUtils.getParam(mContext, "user"))
						SharedPrefsUtils.setParam(mContext,"user", mCtx.user);
					if (mCtx.passwd != SharedPrefsUtils.getParam(mContext, "pass"))
						SharedPrefsUtils.setParam(mContext,"pass", mCtx.passwd);
					if (mCtx.is_encrypted != (Integer)SharedPrefsUtils.getParam(mContext, "encrypted"))
						SharedPrefsUtils.setParam(mContext,"encrypted", mCtx.is_encrypted);
					
					sendMsg("CcmGetDeviceRequest",
							"{Session:{Nid:'" + mAgent.getNidBaseSid() + "'}}",
							mHandlerCcmGetDeviceAck);
				}
			}
		}
	};
	
	Handler mHandlerCcmGetDeviceAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = getError(ret_send_msg);
			if (errorString != null) {
				sendRet(errorString);
			} else {
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				if (jsonObject != null) {
					String mSpv = jsonObject.optString("spv");
				
					// "v1" in any case sets version 1 for later sends; any other value, including
					// a missing spv, sets 0.
					if ((null != mSpv) && ("v1".equalsIgnoreCase(mSpv))) {
						mAgent.mMcldCallSendMsg.mSpv = 1; 	
					} else {
						mAgent.mMcldCallSendMsg.mSpv = 0;
					}
					sendMsg("mmq_create", "{timeout:30000}",
							mHandlerMmqCreateAck);
				}
			}
		}
	};

	Handler mHandlerMmqCreateAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = getError(ret_send_msg);
			if (errorString != null) {
				sendRet(errorString);
			} else {
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				if (jsonObject != null) {
					String mQid = jsonObject.optString("qid");
					// The queue id is kept on the agent and also passed as ctx.qid, so the
					// subscribe URL carries hqid.
					mAgent.mQid = mQid;
					
					mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
					ctx_send_msg.msg_type = "ccm_subscribe";
					ctx_send_msg.msg_json = "{sess:{nid:'" + mAgent.getNidBaseSid() + "'}}";
					ctx_send_msg.handler = mHandlerCcmSubscribeAck;
					ctx_send_msg.qid = mQid;
					mAgent.send_msg(ctx_send_msg);
				}
			}
		}
	};

	Handler mHandlerCcmSubscribeAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = getError(ret_send_msg);
			// Last step: errorString is null on success, so the caller receives a null result.
			sendRet(errorString);
		}
	};
}
