package com.fenletro.cloud;

public class mcld_ret_pic_get extends mcld_ret {
	public Object img;
	public String sn;
	public String token;
}
