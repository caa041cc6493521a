package com.fenletro.cloud;

public class mcld_ctx_osd_set extends mcld_ctx {
	public String sn;
	public int date_enable;
	public int name_enable;
	public String name_text;
}
