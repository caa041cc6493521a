package com.fenletro.cloud;

public class mcld_dev {
	public String sn;
	public String name;
	public String status;
	public String type;
	public String ver;
	public Integer spv_version;
	public String exsw_status;
	public String wifi_status;
	public String eth_status;
	public String model;
	public String logo;
}
