package com.fenletro.cloud;

public class mcld_ret_devs_refresh extends mcld_ret {
}
