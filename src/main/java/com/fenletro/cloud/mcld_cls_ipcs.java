package com.fenletro.cloud;

public class mcld_cls_ipcs {
	public String sn;
	public int online;
}
