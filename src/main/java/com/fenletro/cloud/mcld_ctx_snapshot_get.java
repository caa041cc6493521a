package com.fenletro.cloud;

public class mcld_ctx_snapshot_get extends mcld_ctx {
	public String sn;
	public String token;
}
