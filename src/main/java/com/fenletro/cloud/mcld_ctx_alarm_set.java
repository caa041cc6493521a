package com.fenletro.cloud;

public class mcld_ctx_alarm_set extends mcld_ctx {
	public String sn;
	public int motion_enable;
	public int sensitivity;
	public int io_in_enable;
}
