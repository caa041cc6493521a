package com.fenletro.cloud;

public class mcld_ret_dev_del extends mcld_ret {
}
