package com.fenletro.cloud;

public class mcld_ret_sign_in extends mcld_ret {
	public int ctx_id;
}
