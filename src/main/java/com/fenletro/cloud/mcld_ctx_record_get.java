package com.fenletro.cloud;

public class mcld_ctx_record_get extends mcld_ctx {
	public String sn;
}
