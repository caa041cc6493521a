package com.fenletro.cloud;

public class mcld_ret_playback extends mcld_ret {
	public String url;
}
