package com.fenletro.cloud;

public class mcld_ret_record_set extends mcld_ret {
}
