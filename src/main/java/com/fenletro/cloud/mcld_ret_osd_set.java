package com.fenletro.cloud;

public class mcld_ret_osd_set extends mcld_ret {
}
