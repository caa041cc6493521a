package com.fenletro.cloud;

public class mcld_ctx_osd_get extends mcld_ctx {
	public String sn;
}
