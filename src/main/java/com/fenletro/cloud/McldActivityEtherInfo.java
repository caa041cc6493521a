/*
 * Sends one net_get for the eth0 token on create and fills the text rows from the reply. The
 * handler walks the returned networks and calls showNetwork for every entry whose token equals
 * mToken. showNetwork writes each field through setRow, which looks the view up by resource name.
 * On failure nothing is filled and the error shows as a long toast.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

/**
 * Tab of McldActivityTab: the wired interface ("eth0") of the device named by the "sn" extra, as
 * net_get reports it. It shows no progress dialog, because a tab's content can't show one.
 */
public class McldActivityEtherInfo extends McldActivity {
	/** The token of the interface this tab shows. */
	String mToken = "eth0";
	String mSerialNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_net_info"));

		mSerialNumber = getIntent().getStringExtra("sn");
		mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
		ctx_net_get.sn = mSerialNumber;
		ctx_net_get.tokens = mToken;
		ctx_net_get.handler = mAgentNetGetHandler;
		mApp.mAgent.net_get(ctx_net_get);
	}

	Handler mAgentNetGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
			if (ret_net_get.result == null) {
				// A null networks array ends the loop at once, leaving the rows as laid out.
				for (int i = 0; ret_net_get.networks != null && i < ret_net_get.networks.length; i++) {
					if (mToken.equals(ret_net_get.networks[i].token))
						showNetwork(ret_net_get.networks[i]);
				}
			} else {
				MLog.e("ret_net_get return " + ret_net_get.result);
				Toast.makeText(McldActivityEtherInfo.this, ErrorUtils.getError(McldActivityEtherInfo.this, ret_net_get.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	void showNetwork(mcld_cls_network network) {
		setRow("net_enable", onOff(network.enable));
		// Without net_info, only the enable row is filled.
		if (network.net_info != null) {
			setRow("net_status", network.net_info.status);
			setRow("net_dhcp", onOff(network.net_info.dhcp));
			setRow("net_ip", network.net_info.ip);
			setRow("net_mask", network.net_info.mask);
			setRow("net_gateway", network.net_info.gateway);
			setRow("net_dns", network.net_info.dns);
		}
	}

	void setRow(String id, String value) {
		((TextView) findViewById(MResource.getViewIdByName(this, id))).setText(value);
	}

	String onOff(int value) {
		// Used for enable and dhcp, which come as ints; integerToBoolean picks manage_on or
		// manage_off.
		return MResource.getStringValueByName(this, integerToBoolean(value) ? "manage_on" : "manage_off");
	}
}
