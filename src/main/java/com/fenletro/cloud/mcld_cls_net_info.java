package com.fenletro.cloud;

public class mcld_cls_net_info {
	public String status;
}
