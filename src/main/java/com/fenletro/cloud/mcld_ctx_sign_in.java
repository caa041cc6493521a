package com.fenletro.cloud;

public class mcld_ctx_sign_in extends mcld_ctx {
	public String user;
	public String passwd;
	public String srv;
	public int is_encrypted;
}
