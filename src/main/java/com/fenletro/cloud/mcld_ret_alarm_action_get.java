package com.fenletro.cloud;

public class mcld_ret_alarm_action_get extends mcld_ret {
	public mcld_cls_alarm_action[] actions;
	public int enable;
}
