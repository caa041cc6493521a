package com.fenletro.cloud;

public class mcld_ret_exsw_get extends mcld_ret {
	public int enable;
}
