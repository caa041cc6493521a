package com.fenletro.cloud;

public class mcld_ctx_exsw_set extends mcld_ctx {
	public String sn;
	public int enable;
}
