package com.fenletro.cloud;

public class mcld_ctx_notification_set extends mcld_ctx {
	public String sn;
	public mcld_cls_notify_pub_filter cls_notify_pub_filter;
}
