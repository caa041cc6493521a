package com.fenletro.cloud;

public class mcld_cls_net_info {
	public String status;
	public int dhcp;
	public String ip;
	public String mask;
	public String gateway;
	public String dns;
}
