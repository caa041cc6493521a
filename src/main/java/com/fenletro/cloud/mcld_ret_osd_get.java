package com.fenletro.cloud;

public class mcld_ret_osd_get extends mcld_ret {
	public int date_enable;
	public int name_enable;
	public String name_text;
}
