package com.fenletro.cloud;

public class mcld_ctx_dev_reboot extends mcld_ctx {
	public String sn;
}
