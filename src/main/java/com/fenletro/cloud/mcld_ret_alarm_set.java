package com.fenletro.cloud;

public class mcld_ret_alarm_set extends mcld_ret {
}
