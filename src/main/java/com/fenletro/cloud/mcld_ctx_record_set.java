package com.fenletro.cloud;

public class mcld_ctx_record_set extends mcld_ctx {
	public String sn;
	public int enable;
	public int full_time;
	public mcld_cls_wtime[] times;
}
