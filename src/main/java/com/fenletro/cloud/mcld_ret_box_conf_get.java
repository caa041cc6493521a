package com.fenletro.cloud;

public class mcld_ret_box_conf_get extends mcld_ret {
	public int enable;
	public String username;
}
