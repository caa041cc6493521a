package com.fenletro.cloud;

public class mcld_ctx_pic_get extends mcld_ctx {
	public String sn;
	public String token;
}
