/*
 * Holds string constants for the cloud agent layer and three stateless helpers. err_adjust folds
 * alternative spellings of one error into a single canonical key. getToken turns a video quality
 * name into a short token. getSubStringArray cuts a string on a literal separator.
 */
package com.fenletro.cloud;

import java.util.ArrayList;
import java.util.List;

public class AgentUtils {
	/**
	 * Names a single-byte charset, so each byte maps to exactly one char and back again.
	 */
	public final static String ENCODING = "ISO-8859-1";	

	public final static String PING_OK = "ok";
	public final static String PING_TIMEOUT = "timeout";	

    public final static String ADHOC_NAME_ONE = "IPC1";
    public final static String ADHOC_NAME_TWO = "ipc1";
    public final static String ADHOC_SERVER = "192.168.188.254";
    /**
     * IP_PART is ADHOC_SERVER without its last octet.
     */
    public final static String IP_PART = "192.168.188";

    /**
     * err_adjust never compares against these sign-in keys, so they pass through it unchanged.
     */
    public static final String ERR_INVALID_USER		= "err.sign_in.user.invalid";
    public static final String ERR_INVALID_PASS	 	= "err.sign_in.pass.invalid";
    public static final String ERR_INACTIVE_USER	= "err.sign_in.user.inactive";
    
	public static final String PRIME				= "791658605174853458830696113306796803";
	public static final String ROOT					= "5";
	
	/**
	 * Each err_cacs group lists its canonical key first (suffix _0), followed by alternative
	 * texts, and err_adjust maps every member of a group to that _0 value.
	 */
	public static final String err_cacs_user_existed_0    	= "accounts.user.existed";
	public static final String err_cacs_user_existed_1		= "User existed";
	
	public static final String err_cacs_user_offline_0      = "accounts.user.offline";
	public static final String err_cacs_user_offline_1      = "Device Offline";
	
	public static final String err_cacs_user_unknown_0		= "accounts.user.unknown";
	public static final String err_cacs_user_unknown_1     	= "Invalid user";
	
	public static final String err_cacs_user_inactive  = "accounts.user.inactive";
	
	public static final String err_cacs_system_0 = "accounts.system";
	public static final String err_cacs_system_1 = "ccm.system.err";
	public static final String err_cacs_system_2 = "ccms.system.err";
	
	public static final String err_cacs_lid_invalid_0 	= "accounts.lid.invalid";
	public static final String err_cacs_lid_invalid_1   = "invalid lid";
	public static final String err_cacs_lid_invalid_2	= "Invalid lid";
	
	public static final String err_cacs_nid_invalid_0		= "accounts.nid.invalid";
	public static final String err_cacs_nid_invalid_1		= "invalid nid";
	
	public static final String err_cacs_pass_invalid_0		= "accounts.pass.invalid";
	public static final String err_cacs_pass_invalid_1		= "Invalid pass";
	
	public static final String err_cacs_sess_invalid_0		= "ccms.session.invalid";
	public static final String err_cacs_sess_invalid_1		= "InvalidSession";
	
	public static final String err_cacs_sid_invalid_0		= "accounts.sid.invalid";
	public static final String err_cacs_sid_invalid_1		= "invalid sid";
	
	public static final String err_cacs_qid_invalid			= "err.mmq.qid.invalid";
	
	public static final String err_cacs_device_invalid_0	= "accounts.user.invalid";
	
	public static final String err_cacs_exceed_device		= "subdev.exceed.device";
	public static final String err_cacs_exceed_user			= "subdev.exceed.user";
	
	public static final String err_permission_denied		= "permission.denied";
	
	public static final String err_cacs_sdcard_notready     = "SdIsNotReady";
	
	public static final String err_ccm_device_busy 			= "ccm.device.busy";
	
	
	/**
	 * Tests err against each group in turn and returns the group's canonical key; for example
	 * "Device Offline" becomes "accounts.user.offline" and "ccms.system.err" becomes
	 * "accounts.system". Matching is exact and case-sensitive, which is why "invalid lid" and
	 * "Invalid lid" are both listed. Unknown text is returned as given, and a null err throws
	 * NullPointerException at the first equals.
	 */
	public static String err_adjust(String err) {
		if (err.equals(err_cacs_user_existed_0) || err.equals(err_cacs_user_existed_1)) {
			err = err_cacs_user_existed_0;
		} else if (err.equals(err_cacs_user_offline_0) || err.equals(err_cacs_user_offline_1)) {
			err = err_cacs_user_offline_0;
		} else if (err.equals(err_cacs_user_unknown_0) || err.equals(err_cacs_user_unknown_1)) {
			err = err_cacs_user_unknown_0;
		} else if (err.equals(err_cacs_user_inactive)) {
			err = err_cacs_user_inactive;
		} else if (err.equals(err_cacs_system_0) || err.equals(err_cacs_system_1) || err.equals(err_cacs_system_2)) {
			err = err_cacs_system_0;
		} else if (err.equals(err_cacs_lid_invalid_0) || err.equals(err_cacs_lid_invalid_1) || err.equals(err_cacs_lid_invalid_2)) {
			err = err_cacs_lid_invalid_0;
		} else if (err.equals(err_cacs_nid_invalid_0) || err.equals(err_cacs_nid_invalid_1)) {
			err = err_cacs_nid_invalid_0;
		} else if (err.equals(err_cacs_pass_invalid_0) || err.equals(err_cacs_pass_invalid_1)) {
			err = err_cacs_pass_invalid_0;
		} else if (err.equals(err_cacs_sess_invalid_0) || err.equals(err_cacs_sess_invalid_1)) {
			err = err_cacs_sess_invalid_0;
		} else if (err.equals(err_cacs_sid_invalid_0) || err.equals(err_cacs_sid_invalid_1)) {
			err = err_cacs_sid_invalid_0;
		} else if (err.equals(err_cacs_qid_invalid)) {
			err = err_cacs_qid_invalid;
		} else if (err.equals(err_cacs_device_invalid_0)) {
			err = err_cacs_device_invalid_0;
		} else if (err.equals(err_cacs_exceed_device)) {
			err = err_cacs_exceed_device;
		} else if (err.equals(err_cacs_exceed_user)) {
			err = err_cacs_exceed_user;
		} else if (err.equals(err_cacs_sdcard_notready)) {
			err = err_cacs_sdcard_notready;
		} 
		return err;
	}
	
	/**
	 * Exact, case-sensitive lookup: "qcif" gives "p3", "cif" "p2", "d1" "p1" and "720p" "p0", so a
	 * larger picture gets a smaller number. Any other name returns null, and a null quality throws
	 * NullPointerException.
	 */
	public static String getToken(String quality) {
		String token = null;
		if (quality.equals("qcif")) {
			token = "p3";
		} else if (quality.equals("cif")) {
			token = "p2";
		} else if (quality.equals("d1")) {
			token = "p1";
		} else if (quality.equals("720p")) {
			token = "p0";
		}
		return token;
	}
	
	/**
	 * Collects the text before each separator, scanning on from just past the previous one. Text
	 * after the last separator is dropped and empty pieces are kept: "a,b,c" with "," gives
	 * {"a","b"}, ",,x" gives {"",""}, and input with no separator gives an empty array.
	 */
	public static String[] getSubStringArray(String src, String splitSign) {
		int arrayN = 0;
		int beginPos = 0;
		int endPos = 0;
		List<String> list = new ArrayList<String>();
		while (true) {
			endPos = src.indexOf(splitSign, beginPos);
			if (endPos == -1) {
				return list.toArray(new String[arrayN]);
			}
			list.add(src.substring(beginPos, endPos));
			// Skipping the whole separator length means a multi-character splitSign such as "||"
			// is not matched again inside itself.
			beginPos = endPos + splitSign.length();
			arrayN++;
		}
	}
}
