package com.fenletro.cloud;

public class mcld_ctx_record extends mcld_ctx {
	public String sn;
	public String keep_time;
}
