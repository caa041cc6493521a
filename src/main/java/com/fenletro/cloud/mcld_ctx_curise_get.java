package com.fenletro.cloud;

public class mcld_ctx_curise_get extends mcld_ctx {
	public String sn;
}
