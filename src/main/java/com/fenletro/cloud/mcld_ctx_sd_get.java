package com.fenletro.cloud;

public class mcld_ctx_sd_get extends mcld_ctx {
	public String sn;
}
