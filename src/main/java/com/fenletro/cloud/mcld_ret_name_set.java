package com.fenletro.cloud;

public class mcld_ret_name_set extends mcld_ret {
}
