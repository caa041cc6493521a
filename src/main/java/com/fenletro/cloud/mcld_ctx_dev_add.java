package com.fenletro.cloud;

public class mcld_ctx_dev_add extends mcld_ctx {
	public String sn;
	public String passwd;
}
