package com.fenletro.cloud;

public class mcld_ctx_dev_reset extends mcld_ctx {
	public String sn;
}
