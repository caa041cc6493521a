package com.fenletro.cloud;

public class mcld_ret_dev_reset extends mcld_ret {
}
