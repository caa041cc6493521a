/*
 * Turns an error key into a user-facing message by looking up a string resource by name through
 * MResource. The keys share their text with the canonical forms that AgentUtils.err_adjust
 * returns. A network error also opens a dialog on the calling activity.
 */
package com.fenletro.cloud;

import android.content.Context;

import com.fenletro.util.MResource;

public class ErrorUtils {
	/**
	 * Keys with no branch in getError, such as the lid, nid, sid, qid, inactive and exceed ones,
	 * are returned unchanged.
	 */
	public final static String err_user_existed			= "accounts.user.existed";
	public final static String err_user_offline			= "accounts.user.offline";
	public final static String err_user_unknown			= "accounts.user.unknown";
	public final static String err_user_inactive		= "accounts.user.inactive";
	public final static String err_system				= "accounts.system";
	public final static String err_system_1				= "err.system";
	public final static String err_lid_invalid			= "accounts.lid.invalid";
	public final static String err_nid_invalid			= "accounts.nid.invalid";
	public final static String err_pass_invalid			= "accounts.pass.invalid";
	public final static String err_sess_invalid			= "ccms.session.invalid";
	public final static String err_sid_invalid			= "accounts.sid.invalid";
	public final static String err_qid_invalid			= "err.mmq.qid.invalid";
	public final static String err_network				= "err.network";
	public final static String err_timeout				= "err.timeout";
	public final static String err_device_invalid		= "accounts.user.invalid";
	public final static String err_exceed_device		= "subdev.exceed.device";
	public final static String err_exceed_user			= "subdev.exceed.user";
	public final static String err_permission_denied	= "permission.denied";
	public final static String err_sdcard_notready      = "SdIsNotReady";
	
	
	/**
	 * Tests err against each key in turn and returns the localized text of the first match; for
	 * example "err.timeout" becomes the mcs_access_server_failed string. Anything unmatched comes
	 * back as given, and a null err throws NullPointerException at the first comparison.
	 */
	public static String getError(Context context, String err) {
		if (err.equals(err_timeout)) {
			err = MResource.getStringValueByName(context, "mcs_access_server_failed");
		} else if (err.equals(err_system) || err.equals(err_system_1)) {
			// The "accounts.system" and "err.system" spellings share one message.
			err = MResource.getStringValueByName(context, "mcs_system_err");
		} else if (err.equals(err_network)) {
			((McldActivity)context).showDialog(McldActivity.DIALOG_ID_NET_SETTING);
			// The showDialog call above casts context to McldActivity, so this branch needs an
			// McldActivity. Any other Context throws ClassCastException before the message is
			// looked up.
			err = MResource.getStringValueByName(context, "mcs_available_network");
		} else if (err.equals(err_user_existed)) {
			err = MResource.getStringValueByName(context, "mcs_exist_user");
		} else if (err.equals(err_user_offline)) {
			err = MResource.getStringValueByName(context, "mcs_offline");
		} else if (err.equals(err_user_unknown)) {
			err = MResource.getStringValueByName(context, "mcs_invalid_user");
		} else if (err.equals(err_pass_invalid)) {
			err = MResource.getStringValueByName(context, "mcs_invalid_password");
		} else if (err.equals(err_sdcard_notready)) {
			err = MResource.getStringValueByName(context, "mcs_sdcard_not_ready");
		} else if (err.equals(err_device_invalid)) {
			err = MResource.getStringValueByName(context, "mcs_device_not_exist");
		} else if (err.equals(err_sess_invalid)) {
			err = MResource.getStringValueByName(context, "mcs_connection_is_interrupted");
		} else if (err.equals(err_permission_denied)) {
			err = MResource.getStringValueByName(context, "mcs_permission_denied");
		} else if (err.equals(err_user_existed)) {
			err = MResource.getStringValueByName(context, "mcs_exist_user");
		}
		return err;
	}
}
