package com.fenletro.cloud;

public class mcld_ret_snapshot_get extends mcld_ret {
	public String token;
}
