package com.fenletro.cloud;

public class mcld_ret_send_msg extends mcld_ret {
	public Object obj;
	public Object refer;
}
