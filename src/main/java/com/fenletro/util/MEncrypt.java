/*
 * Java binding for a native library loaded when the class loads. init stores a native handle that
 * the handle-based message methods pass along, so init must run before them. Other native
 * functions take their own handle or none. Incoming multicast messages from native code are
 * forwarded to a callback registered with set_multicast_callback.
 */
package com.fenletro.util;

public class MEncrypt {

	int mJniHandle;

	static {
		System.loadLibrary("jni_mencrypt");
	}

	public static interface Callback {
		public int on_msg_multicast(String msg_type, String msg_json);
	}

	Callback mCallback;

	public MEncrypt() {
		mCallback = null;
	}

	public int init(String pdef) {
		// Returns 0 whatever create gives back, so the handle value is not visible to the caller
		// of init.
		mJniHandle = create(pdef);
		return 0;
	}

	public native int create(String pdef);

	public native int dh_create(String prim, String generator);

	public native String dh_get_public_key(int jni_handle);

	public native String dh_get_share_key(int jni_handle, String peer_pubkey);

	public native int dh_destroy(int jni_handle);

	public native String nid_encode(String uid, long nid, int crypt_type);

	public native String nid_encode_by_lid(String uid, long lid, int crypt_type);

	public native byte[] mdes_dec_hex(String in, byte[] key);

	public native String mdes_enc_hex(byte[] in, byte[] key);

	public native byte[] md5_ex_encrypt(byte[] in);

	public String msg_convert_type(String src_type, int dst_ver) {
		return msg_convert_type(mJniHandle, src_type, dst_ver);
	}

	public String msg_convert_json(String src_type, String src_json, int dst_ver) {
		return msg_convert_json(mJniHandle, src_type, src_json, dst_ver);
	}

	public int set_multicast_callback(Callback cb) {
		mCallback = cb;
		return 0;
	}

	public String msg_send_multicast(String src_type, String src_json) {
		// The native result is discarded and null is always returned; the public overload that
		// takes a handle returns that result instead.
		msg_send_multicast(mJniHandle, src_type, src_json);
		return null;
	}

	// Called from native code when a multicast message arrives
	public int on_msg_multicast(int jni_mec, String src_type, String src_json) {
		// With no callback registered, the message is dropped and 0 is returned.
		return (mCallback == null) ? (0) : mCallback.on_msg_multicast(
				src_type, src_json);
	}

	private native String msg_convert_type(int jni_handle, String src_type,
			int dst_ver);

	private native String msg_convert_json(int jni_handle, String src_type,
			String src_json, int dst_ver);

	public native String msg_send_multicast(int jni_handle, String msg_type,
			String msg_json);

	private native int destroy(int jni_handle);
}
