package com.fenletro.cloud;

public class mcld_ctx_account_passwd_reset extends mcld_ctx {
	public String user;
	public String old_passwd;
	public String new_passwd;
}
