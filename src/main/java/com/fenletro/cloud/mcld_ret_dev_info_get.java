package com.fenletro.cloud;

public class mcld_ret_dev_info_get extends mcld_ret {
	public String model;
	public String ver;
	public String sn;
	public String name;
	public String mfc;
	public String logo;
}
