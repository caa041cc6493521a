package com.fenletro.cloud;

public class mcld_ret_dev_upgrade extends mcld_ret {
}
