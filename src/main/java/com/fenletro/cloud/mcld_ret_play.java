package com.fenletro.cloud;

public class mcld_ret_play extends mcld_ret {
	public String url;
}
