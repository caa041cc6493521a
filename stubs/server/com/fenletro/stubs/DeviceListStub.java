/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 */
package com.fenletro.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceListStub {
	static void register(CloudServer server) {
		// The cameras behind a box: online 1 for a known camera whose status is online.
		server.on("ccm_ipcs_get", r -> {
			JSONArray ipcs = new JSONArray();
			for (String sn : CloudServer.online(r).ipcs) {
				CloudServer.Device camera = server.devices.get(sn);
				ipcs.put(new JSONObject().put("sn", sn).put("online", camera != null && camera.status.equalsIgnoreCase("online") ? 1 : 0));
			}
			return new JSONObject().put("cls_ipcs", ipcs);
		});
		// is_guest 1 sets the account's guest password; otherwise the old password must match.
		server.on("ccm_account_passwd_set", r -> {
			if (r.data.optInt("is_guest") == 1) {
				r.account.guestPass = r.data.optString("new_passwd");
				return new JSONObject();
			}
			if (!r.account.pass.equals(r.data.optString("old_passwd")))
				throw new CloudServer.Fail("accounts.pass.invalid");
			r.account.pass = r.data.optString("new_passwd");
			return new JSONObject();
		});
		server.on("ccm_account_passwd_reset", r -> {
			CloudServer.Account account = server.accounts.get(r.data.optString("user"));
			if (account == null)
				throw new CloudServer.Fail("accounts.user.unknown");
			if (!account.pass.equals(r.data.optString("old_passwd")))
				throw new CloudServer.Fail("accounts.pass.invalid");
			account.pass = r.data.optString("new_passwd");
			account.inactive = false;
			return new JSONObject();
		});
	}
}
