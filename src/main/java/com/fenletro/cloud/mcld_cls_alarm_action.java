package com.fenletro.cloud;

public class mcld_cls_alarm_action {
	public String name;
	public int enable;
	public int io_out_enable;
	public int snapshot_enable;
	public int record_enable;
	public int pre_record_time;
}
