package com.fenletro.cloud;

public class mcld_ret_record_get extends mcld_ret {
	public int enable;
	public int full_time;
	public mcld_cls_wtime[] times;
	public int sd_ready;
}
