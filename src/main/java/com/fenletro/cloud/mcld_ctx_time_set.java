package com.fenletro.cloud;

public class mcld_ctx_time_set extends mcld_ctx {
	public String sn;
	public int year;
	public int mon;
	public int day;
	public int hour;
	public int min;
	public int sec;
	public String timezone;
	public String ntp_addr;
	public String type;
	public int auto_sync;
}
