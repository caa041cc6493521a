package com.fenletro.cloud;

public class mcld_ret_sd_get extends mcld_ret {
	public String status;
	public int capacity;
	public int usage;
}
