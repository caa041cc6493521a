package com.fenletro.cloud;

public class mcld_ctx_alarm_action_set extends mcld_ctx {
	public String sn;
	public mcld_cls_alarm_action action;
	public int enable = -1;
}
