package com.fenletro.cloud;

public class mcld_ctx_msgs_get extends mcld_ctx {
	public String sn;
}
