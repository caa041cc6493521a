/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 */
package com.fenletro.stubs;

import org.json.JSONObject;

class SettingsStub {
	/** How long a device stays offline after a reboot. */
	static final long REBOOT_MS = 1500;

	static void register(final CloudServer server) throws Exception {
		server.defaults.put("osd", new JSONObject("{date_enable:1, name_enable:0, name_text:''}"));
		server.defaults.put("box_conf", new JSONObject("{enable:0, username:''}"));
		server.on("ccm_dev_info_get", r -> {
			CloudServer.Device device = r.device;
			return new JSONObject().put("model", device.model).put("ver", device.ver).put("sn", device.sn)
					.put("name", device.name).put("mfc", device.mfc).put("logo", device.logo);
		});
		// The picture at a device's logo URL "http://<address>/logo.png".
		server.on("logo.png", r -> CloudServer.png("logo", 48, 16));
		server.on("ccm_name_set", r -> {
			CloudServer.online(r).name = r.data.optString("name");
			return new JSONObject();
		});
		// A login makes the box the device's storage; box_conf_get then answers enable 1.
		server.on("ccm_box_login", r -> {
			server.store(CloudServer.online(r), "box_conf", new JSONObject().put("enable", 1)
					.put("username", r.data.optString("username")));
			return new JSONObject();
		});
		server.on("ccm_dev_upgrade", r -> {
			CloudServer.online(r);
			return new JSONObject();
		});
		server.on("ccm_dev_reboot", r -> {
			final CloudServer.Device device = CloudServer.online(r);
			device.status = "offline";
			new Thread(() -> {
				try {
					Thread.sleep(REBOOT_MS);
				} catch (InterruptedException e) {
				}
				device.status = "online";
			}).start();
			return new JSONObject();
		});
		server.on("ccm_dev_reset", r -> {
			CloudServer.online(r).settings.clear();
			return new JSONObject();
		});
	}
}
