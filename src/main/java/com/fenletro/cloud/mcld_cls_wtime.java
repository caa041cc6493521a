package com.fenletro.cloud;

public class mcld_cls_wtime {
	public int start_time;
	public int end_time;
	public int wday;
}
