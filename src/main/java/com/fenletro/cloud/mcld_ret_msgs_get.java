package com.fenletro.cloud;

public class mcld_ret_msgs_get extends mcld_ret {
	public mcld_msg[] msgs;
}
