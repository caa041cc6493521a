package com.fenletro.cloud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The devices of the signed-in account, in the order the server lists them. A refresh keeps the
 * mcld_dev object of each serial number, so lists holding them stay in step.
 */
public class mcld_devs {
	private List<mcld_dev> mDevList = new ArrayList<mcld_dev>();

	public synchronized int get_dev_counts() {
		return mDevList.size();
	}

	public synchronized mcld_dev get_dev_by_index(int index) {
		return mDevList.get(index);
	}

	public synchronized mcld_dev get_dev_by_sn(String sn) {
		for (mcld_dev dev : mDevList) {
			if (dev.sn.equalsIgnoreCase(sn))
				return dev;
		}
		return null;
	}

	synchronized void set_devs(JSONArray devs) {
		List<mcld_dev> devList = new ArrayList<mcld_dev>();
		for (int i = 0; devs != null && i < devs.length(); i++) {
			mcld_dev dev = get_dev_by_sn(devs.optJSONObject(i).optString("sn"));
			if (dev == null)
				dev = new mcld_dev();
			mcld_agent.fromJson(dev, devs.optJSONObject(i));
			devList.add(dev);
		}
		mDevList = devList;
	}
}
