package com.fenletro.cloud;

public class mcld_cls_network {
	public String token;
	public int enable;
	public String use_wifi_status;
	public String use_wifi_ssid;
	public String use_wifi_passwd;
	public int use_wifi_enable;
	public mcld_cls_net_info net_info;
}
