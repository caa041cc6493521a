package com.fenletro.cloud;

public class mcld_ctx_pushtalk extends mcld_ctx {
	public String sn;
	public String protocol;
}
