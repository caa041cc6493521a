package com.fenletro.cloud;

public class mcld_cls_segs {
	public long start_time;
	public long end_time;
	public int flag;
	public int cluster_id;
	public int seg_id;
}
