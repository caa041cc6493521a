package com.fenletro.cloud;

public class mcld_ctx_net_get extends mcld_ctx {
	public String sn;
	public String tokens;
}
