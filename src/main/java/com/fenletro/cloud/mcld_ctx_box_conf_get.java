package com.fenletro.cloud;

public class mcld_ctx_box_conf_get extends mcld_ctx {
	public String sn;
}
