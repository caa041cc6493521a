package com.fenletro.cloud;

public class mcld_ret_time_get extends mcld_ret {
	public int year;
	public int mon;
	public int day;
	public int hour;
	public int min;
	public int sec;
	public String timezone;
	public String ntp_addr;
	public int auto_sync;
}
