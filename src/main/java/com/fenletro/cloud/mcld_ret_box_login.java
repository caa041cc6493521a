package com.fenletro.cloud;

public class mcld_ret_box_login extends mcld_ret {
}
