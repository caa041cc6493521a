package com.fenletro.cloud;

public class mcld_ctx_playback extends mcld_ctx {
	public String sn;
	public String token;
	public String protocol;
}
