package com.fenletro.cloud;

public class mcld_ctx_audio_get extends mcld_ctx {
	public String sn;
}
