package com.fenletro.cloud;

public class mcld_ctx_dev_info_get extends mcld_ctx {
	public String sn;
}
