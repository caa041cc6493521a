package com.fenletro.cloud;

public class mcld_ret_notification_set extends mcld_ret {
}
