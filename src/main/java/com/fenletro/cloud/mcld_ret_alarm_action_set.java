package com.fenletro.cloud;

public class mcld_ret_alarm_action_set extends mcld_ret {
}
