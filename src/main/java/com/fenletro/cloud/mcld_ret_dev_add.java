package com.fenletro.cloud;

public class mcld_ret_dev_add extends mcld_ret {
}
