/*
 * Runs one Diffie-Hellman key exchange with the cloud server. start creates a DH handle on the
 * agent's MEncrypt and sends its public key as a cacs_dh_req message. The ack handler derives the
 * shared key from the server's key_b2a, stores it with the lid on the agent, frees the handle and
 * reports to the listener. mDh holds a single handle from start until the ack, so each start is
 * meant to be followed by its own ack before the next one.
 */
package com.fenletro.cloud;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Diffie-Hellman key exchange with the cloud server on AgentUtils.PRIME and ROOT. On success the
 * agent holds the shared key (mShareKey) and the server's login id (mLid), and the listener gets
 * null; otherwise it gets the error code.
 */
public class McldCallCacsDh {
	public interface OnDhCompletedListener {
		public void onDhCompleted(String result);
	}

	private mcld_agent mAgent;
	/**
	 * Called from the ack handler without a null check, so it must be set before start.
	 */
	private OnDhCompletedListener mListener;
	private int mDh;

	public McldCallCacsDh(mcld_agent agent) {
		mAgent = agent;
	}

	public void setOnDhCompletedListener(OnDhCompletedListener listener) {
		mListener = listener;
	}

	public void start() {
		mDh = mAgent.mMEncrypt.dh_create(AgentUtils.PRIME, AgentUtils.ROOT);
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.msg_type = "cacs_dh_req";
		ctx_send_msg.msg_json = "{bnum:{prime:'" + AgentUtils.PRIME + "', root:'" + AgentUtils.ROOT
				+ "', key_a2b:'" + mAgent.mMEncrypt.dh_get_public_key(mDh) + "'}}";
		ctx_send_msg.handler = mHandlerCacsDhAck;
		mAgent.send_msg(ctx_send_msg);
	}

	/**
	 * Built with no Looper argument, so it runs on the Looper of the thread that constructs this
	 * object.
	 */
	Handler mHandlerCacsDhAck = new Handler() {
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = mAgent.getError(ret_send_msg);
			if (errorString == null) {
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				mAgent.mShareKey = mAgent.mMEncrypt.dh_get_share_key(mDh,
						jsonObject.optJSONObject("bnum").optString("key_b2a"));
				mAgent.mLid = jsonObject.optLong("lid");
			}
			// Freed on both success and failure, and only after the shared key has been read from
			// it.
			mAgent.mMEncrypt.dh_destroy(mDh);
			mListener.onDhCompleted(errorString);
		}
	};
}
