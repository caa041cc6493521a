package com.fenletro.cloud;

public class mcld_ret_dev_reboot extends mcld_ret {
}
