/*
 * Part of the stand-in cloud server (see CloudServer): the message handlers of one area of the app.
 */
package com.fenletro.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

class WizardStub {
	static void register(CloudServer server) {
		// The values of each network sent replace those of the device's network with its token.
		server.on("ccm_net_set", r -> {
			JSONObject net = server.settings(CloudServer.online(r), "net");
			JSONArray networks = net.getJSONArray("networks");
			JSONArray sent = r.data.getJSONArray("networks");
			for (int i = 0; i < sent.length(); i++) {
				for (int j = 0; j < networks.length(); j++) {
					if (networks.getJSONObject(j).optString("token").equals(sent.getJSONObject(i).optString("token"))) {
						for (String key : sent.getJSONObject(i).keySet())
							networks.getJSONObject(j).put(key, sent.getJSONObject(i).get(key));
					}
				}
			}
			server.store(r.device, "net", net);
			return new JSONObject();
		});
	}
}
