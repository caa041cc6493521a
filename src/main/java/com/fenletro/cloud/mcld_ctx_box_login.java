package com.fenletro.cloud;

public class mcld_ctx_box_login extends mcld_ctx {
	public String sn;
	public String username;
	public String password;
}
