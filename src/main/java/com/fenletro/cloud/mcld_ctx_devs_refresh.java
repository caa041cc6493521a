package com.fenletro.cloud;

public class mcld_ctx_devs_refresh extends mcld_ctx {
	public String filter;
}
