package com.fenletro.cloud;

public class mcld_ret_alarm_get extends mcld_ret {
	public int motion_enable;
	public int sensitivity;
	public int io_in_enable;
}
