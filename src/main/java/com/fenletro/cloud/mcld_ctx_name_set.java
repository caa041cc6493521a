package com.fenletro.cloud;

public class mcld_ctx_name_set extends mcld_ctx {
	public String sn;
	public String name;
}
