package com.fenletro.cloud;

public class mcld_ret_pushtalk extends mcld_ret {
	public String url;
}
