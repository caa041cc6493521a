package com.fenletro.cloud;

public class mcld_cls_notify_pub_filter {
	public boolean record;
	public boolean alert;
}
