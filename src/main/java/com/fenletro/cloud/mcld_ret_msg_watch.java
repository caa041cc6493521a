package com.fenletro.cloud;

public class mcld_ret_msg_watch extends mcld_ret {
	public mcld_msg[] msgs;
}
