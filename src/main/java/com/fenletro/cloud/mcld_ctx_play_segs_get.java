package com.fenletro.cloud;

public class mcld_ctx_play_segs_get extends mcld_ctx {
	public String sn;
	public String dev_sn;
	public long start_time;
	public long end_time;
}
