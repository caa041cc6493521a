package com.fenletro.cloud;

public class mcld_ctx_curise_set extends mcld_ctx {
	public String sn;
	public int index;
	public String type;
}
