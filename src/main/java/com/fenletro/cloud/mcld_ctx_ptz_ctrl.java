package com.fenletro.cloud;

public class mcld_ctx_ptz_ctrl extends mcld_ctx {
	public String sn;
	public int x;
	public int y;
}
