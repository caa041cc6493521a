package com.fenletro.cloud;

public class mcld_ctx_account_passwd_set extends mcld_ctx {
	public String old_passwd;
	public String new_passwd;
	public int is_guest;
}
