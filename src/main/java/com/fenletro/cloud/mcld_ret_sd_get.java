package com.fenletro.cloud;

public class mcld_ret_sd_get extends mcld_ret {
}
