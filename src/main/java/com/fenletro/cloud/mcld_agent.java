/*
 * Translates typed requests into cloud messages and the replies back into typed results. Each
 * named method picks a message type and an empty ret, then calls request. request serializes the
 * ctx's public fields to JSON by reflection, moves sn into a sess object with the session nid, and
 * sends it through McldCallSendMsg. The reply handler runs on the main thread: it sets ret.result
 * from getError, copies the reply data into ret's public fields on success, and posts ret to
 * ctx.handler through reply. The agent also holds the session state other callers fill in, such as
 * the DH share key and lid set by McldCallCacsDh.
 */
package com.fenletro.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agent: every request becomes a message to the cloud server through McldCallSendMsg. The
 * public fields of a ctx are sent as the message body (sn inside sess), the fields of the reply's
 * data fill the ret with the same names, and the ret reaches ctx.handler as msg.obj.
 */
public class mcld_agent {
	public McldApp mApp;
	public MEncrypt mMEncrypt;
	public McldCallSendMsg mMcldCallSendMsg;
	/**
	 * Set by McldCallCacsDh from the DH exchange, together with mLid.
	 */
	public String mShareKey;
	public long mLid;
	public long mSid;
	public int mSeq;
	public String mQid;
	/**
	 * Refilled from the devs array on every successful devs_refresh reply.
	 */
	public mcld_devs mDevs = new mcld_devs();

	public mcld_agent(McldApp app) {
		mApp = app;
		mMEncrypt = new MEncrypt();
		mMEncrypt.init("");
		mMcldCallSendMsg = new McldCallSendMsg(this);
	}

	/**
	 * Builds the nid from the login id mLid, while getNidBaseSid uses mSid; request stamps every
	 * message with the latter.
	 */
	public String getNidBaseLid() {
		return mMEncrypt.nid_encode_by_lid("", mLid, 0);
	}

	public String getNidBaseSid() {
		return mMEncrypt.nid_encode("", mSid, 0);
	}

	public void send_msg(mcld_ctx_send_msg ctx) {
		mMcldCallSendMsg.sendMsg(ctx);
	}

	/**
	 * Sign-in and picture download have their own call classes rather than going through request.
	 */
	public void sign_in(mcld_ctx_sign_in ctx) {
		new McldCallSignIn(this, ctx);
	}

	public void pic_get(mcld_ctx_pic_get ctx) {
		new McldCallGetPic(this, ctx);
	}

	public void devs_refresh(mcld_ctx_devs_refresh ctx) {
		request("ccm_devs_get", ctx, new mcld_ret_devs_refresh());
	}

	public void msg_watch(mcld_ctx_msg_watch ctx) {
		// The only request that sends a qid and a longer socket timeout (60000); the two-argument
		// request passes null and -1.
		request("mmq_pick", ctx, new mcld_ret_msg_watch(), mQid, 60000);
	}

	public void dev_add(mcld_ctx_dev_add ctx) {
		request("ccm_dev_add", ctx, new mcld_ret_dev_add());
	}

	public void net_set(mcld_ctx_net_set ctx) {
		request("ccm_net_set", ctx, new mcld_ret_net_set());
	}

	public void dev_del(mcld_ctx_dev_del ctx) {
		request("ccm_dev_del", ctx, new mcld_ret_dev_del());
	}

	public void dev_info_get(mcld_ctx_dev_info_get ctx) {
		request("ccm_dev_info_get", ctx, new mcld_ret_dev_info_get());
	}

	public void name_set(mcld_ctx_name_set ctx) {
		request("ccm_name_set", ctx, new mcld_ret_name_set());
	}

	public void osd_get(mcld_ctx_osd_get ctx) {
		request("ccm_osd_get", ctx, new mcld_ret_osd_get());
	}

	public void osd_set(mcld_ctx_osd_set ctx) {
		request("ccm_osd_set", ctx, new mcld_ret_osd_set());
	}

	public void dev_upgrade(mcld_ctx_dev_upgrade ctx) {
		request("ccm_dev_upgrade", ctx, new mcld_ret_dev_upgrade());
	}

	public void dev_reboot(mcld_ctx_dev_reboot ctx) {
		request("ccm_dev_reboot", ctx, new mcld_ret_dev_reboot());
	}

	public void dev_reset(mcld_ctx_dev_reset ctx) {
		request("ccm_dev_reset", ctx, new mcld_ret_dev_reset());
	}

	public void dev_passwd_set(mcld_ctx_passwd_set ctx) {
		request("ccm_dev_passwd_set", ctx, new mcld_ret_passwd_set());
	}

	public void account_passwd_set(mcld_ctx_account_passwd_set ctx) {
		request("ccm_account_passwd_set", ctx, new mcld_ret_account_passwd_set());
	}

	public void account_passwd_reset(mcld_ctx_account_passwd_reset ctx) {
		request("ccm_account_passwd_reset", ctx, new mcld_ret_account_passwd_reset());
	}

	public void alarm_action_get(mcld_ctx_alarm_action_get ctx) {
		request("ccm_alarm_action_get", ctx, new mcld_ret_alarm_action_get());
	}

	public void alarm_action_set(mcld_ctx_alarm_action_set ctx) {
		request("ccm_alarm_action_set", ctx, new mcld_ret_alarm_action_set());
	}

	public void alarm_get(mcld_ctx_alarm_get ctx) {
		request("ccm_alarm_get", ctx, new mcld_ret_alarm_get());
	}

	public void alarm_set(mcld_ctx_alarm_set ctx) {
		request("ccm_alarm_set", ctx, new mcld_ret_alarm_set());
	}

	public void alarm_curise_get(mcld_ctx_curise_get ctx) {
		request("ccm_curise_get", ctx, new mcld_ret_curise_get());
	}

	public void alarm_curise_set(mcld_ctx_curise_set ctx) {
		request("ccm_curise_set", ctx, new mcld_ret_curise_set());
	}

	public void audio_get(mcld_ctx_audio_get ctx) {
		request("ccm_audio_get", ctx, new mcld_ret_audio_get());
	}

	public void audio_set(mcld_ctx_audio_set ctx) {
		request("ccm_audio_set", ctx, new mcld_ret_audio_set());
	}

	public void cam_get(mcld_ctx_cam_get ctx) {
		request("ccm_cam_get", ctx, new mcld_ret_cam_get());
	}

	public void cam_set(mcld_ctx_cam_set ctx) {
		request("ccm_cam_set", ctx, new mcld_ret_cam_set());
	}

	public void exsw_get(mcld_ctx_exsw_get ctx) {
		request("ccm_exsw_get", ctx, new mcld_ret_exsw_get());
	}

	public void exsw_set(mcld_ctx_exsw_set ctx) {
		// A plain mcld_ret is used where only the result is read, so no reply data is copied.
		request("ccm_exsw_set", ctx, new mcld_ret());
	}

	public void ipcs_get(mcld_ctx_ipcs_get ctx) {
		request("ccm_ipcs_get", ctx, new mcld_ret_ipcs_get());
	}

	public void box_conf_get(mcld_ctx_box_conf_get ctx) {
		request("ccm_box_conf_get", ctx, new mcld_ret_box_conf_get());
	}

	public void box_login(mcld_ctx_box_login ctx) {
		request("ccm_box_login", ctx, new mcld_ret_box_login());
	}

	public void net_get(mcld_ctx_net_get ctx) {
		request("ccm_net_get", ctx, new mcld_ret_net_get());
	}

	public void notification_get(mcld_ctx_notification_get ctx) {
		request("ccm_notification_get", ctx, new mcld_ret_notification_get());
	}

	public void notification_set(mcld_ctx_notification_set ctx) {
		request("ccm_notification_set", ctx, new mcld_ret_notification_set());
	}

	public void play(mcld_ctx_play ctx) {
		request("ccm_play", ctx, new mcld_ret_play());
	}

	public void playback(mcld_ctx_playback ctx) {
		request("ccm_playback", ctx, new mcld_ret_playback());
	}

	public void play_segs_get(mcld_ctx_play_segs_get ctx) {
		request("ccm_play_segs_get", ctx, new mcld_ret_play_segs_get());
	}

	public void msgs_get(mcld_ctx_msgs_get ctx) {
		request("ccm_msgs_get", ctx, new mcld_ret_msgs_get());
	}

	public void ptz_ctrl(mcld_ctx_ptz_ctrl ctx) {
		request("ccm_ptz_ctrl", ctx, new mcld_ret());
	}

	public void pushtalk(mcld_ctx_pushtalk ctx) {
		request("ccm_pushtalk", ctx, new mcld_ret_pushtalk());
	}

	public void record(mcld_ctx_record ctx) {
		request("ccm_record", ctx, new mcld_ret());
	}

	public void record_get(mcld_ctx_record_get ctx) {
		request("ccm_record_get", ctx, new mcld_ret_record_get());
	}

	public void record_set(mcld_ctx_record_set ctx) {
		request("ccm_record_set", ctx, new mcld_ret_record_set());
	}

	public void sd_get(mcld_ctx_sd_get ctx) {
		request("ccm_sd_get", ctx, new mcld_ret_sd_get());
	}

	public void snapshot_get(mcld_ctx_snapshot_get ctx) {
		request("ccm_snapshot_get", ctx, new mcld_ret_snapshot_get());
	}

	public void time_get(mcld_ctx_time_get ctx) {
		request("ccm_time_get", ctx, new mcld_ret_time_get());
	}

	public void time_set(mcld_ctx_time_set ctx) {
		request("ccm_time_set", ctx, new mcld_ret_time_set());
	}

	void request(String msgType, mcld_ctx ctx, mcld_ret ret) {
		request(msgType, ctx, ret, null, -1);
	}

	/**
	 * Sends ctx as msgType and replies with ret, filled from the reply's data on success.
	 */
	void request(String msgType, final mcld_ctx ctx, final mcld_ret ret, String qid, int timeoutSocket) {
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		try {
			JSONObject json = toJson(ctx);
			JSONObject sess = new JSONObject();
			sess.put("nid", getNidBaseSid());
			// sn is moved out of the body into sess. For example, {"a":1,"sn":"X"} is sent as
			// {"a":1,"sess":{"nid":...,"sn":"X"}}.
			if (json.has("sn"))
				sess.put("sn", json.remove("sn"));
			json.put("sess", sess);
			ctx_send_msg.msg_json = json.toString();
		} catch (Exception e) {
			MLog.e("request " + msgType + ": " + e);
			ret.result = ErrorUtils.err_system_1;
			reply(ctx, ret);
			return;
		}
		ctx_send_msg.msg_type = msgType;
		ctx_send_msg.qid = qid;
		ctx_send_msg.timeout_socket = timeoutSocket;
		// Tied to the main Looper, so ret is filled, mDevs is updated and reply is called on the
		// main thread, whatever thread called request.
		ctx_send_msg.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
				ret.result = getError(ret_send_msg);
				if (ret.result == null) {
					JSONObject data = (JSONObject) ret_send_msg.obj;
					fromJson(ret, data);
					// devs_refresh also stores the device list on the agent, so mDevs follows the
					// latest successful reply.
					if (ret instanceof mcld_ret_devs_refresh)
						mDevs.set_devs(data.optJSONArray("devs"));
				}
				reply(ctx, ret);
			}
		};
		send_msg(ctx_send_msg);
	}

	void reply(mcld_ctx ctx, Object ret) {
		// A cancelled ctx or one without a handler drops the result silently; the request itself
		// has already run.
		if (ctx.isCancelled || ctx.handler == null)
			return;
		Message retMessage = ctx.handler.obtainMessage();
		retMessage.obj = ret;
		ctx.handler.sendMessage(retMessage);
	}

	/**
	 * The error of a reply: the transport error, or the server's error code folded by err_adjust;
	 * null for success.
	 */
	String getError(mcld_ret_send_msg ret_send_msg) {
		// A transport error wins over anything in the reply body.
		if (ret_send_msg.result != null)
			return ret_send_msg.result;
		String result = McldCallSendMsg.getErrorString((JSONObject) ret_send_msg.obj);
		// A missing or empty error string means success, and any other error string goes through
		// err_adjust.
		return (result == null || result.length() == 0) ? null : AgentUtils.err_adjust(result);
	}

	/**
	 * The public fields of obj as JSON; null fields and the ctx base fields are left out.
	 */
	static JSONObject toJson(Object obj) throws Exception {
		JSONObject json = new JSONObject();
		for (Field f : obj.getClass().getFields()) {
			Object value = f.get(obj);
			// Primitive fields are never null, so an int of 0 is always sent. Fields declared on
			// mcld_ctx itself, where reply finds handler and isCancelled, are not sent.
			if (value == null || Modifier.isStatic(f.getModifiers()) || f.getDeclaringClass() == mcld_ctx.class)
				continue;
			json.put(f.getName(), toJsonValue(value));
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws Exception {
		// Primitive values arrive boxed from Field.get, so they take this branch and are put as
		// they are.
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				array.put(toJsonValue(Array.get(value, i)));
			return array;
		}
		// Any other object becomes a nested JSON object built from its own public fields.
		return toJson(value);
	}

	/**
	 * Sets each public field of obj that json holds under the same name.
	 */
	static void fromJson(Object obj, JSONObject json) {
		if (json == null)
			return;
		for (Field f : obj.getClass().getFields()) {
			// Fields declared on mcld_ret are skipped, so reply data can never overwrite result.
			if (!json.has(f.getName()) || Modifier.isStatic(f.getModifiers()) || f.getDeclaringClass() == mcld_ret.class)
				continue;
			// Each field has its own try, so one bad value is logged and leaves that field at its
			// default while the rest are still filled.
			try {
				f.set(obj, fromJsonValue(f.getType(), json.opt(f.getName())));
			} catch (Exception e) {
				MLog.e("fromJson " + f.getName() + ": " + e);
			}
		}
	}

	private static Object fromJsonValue(Class<?> type, Object value) throws Exception {
		// Every value goes through its text form, so JSON 5 becomes the String "5" and the String
		// "12" becomes the int 12.
		String text = String.valueOf(value);
		if (type == String.class)
			return text;
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(text);
		if (type == long.class)
			return Long.valueOf(text);
		// True for "true" in any case or for "1", so "0" and "yes" both give false.
		if (type == boolean.class)
			return Boolean.valueOf(text) || "1".equals(text);
		// Every value in the map is stored as text through optString, whatever its JSON type.
		if (type == HashMap.class) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject json = (JSONObject) value;
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
			return map;
		}
		// The array is built to the JSON length, and each element is converted by the component
		// type; one bad element makes the whole field fail.
		if (type.isArray()) {
			JSONArray array = (JSONArray) value;
			Object result = Array.newInstance(type.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++)
				Array.set(result, i, fromJsonValue(type.getComponentType(), array.get(i)));
			return result;
		}
		// Other types need a public no-argument constructor and a JSONObject value. A value of the
		// wrong shape throws, and fromJson catches it for that field.
		Object result = type.newInstance();
		fromJson(result, (JSONObject) value);
		return result;
	}
}
