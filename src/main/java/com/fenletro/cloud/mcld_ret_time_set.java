package com.fenletro.cloud;

public class mcld_ret_time_set extends mcld_ret {
}
