package com.fenletro.cloud;

public class mcld_ret_passwd_set extends mcld_ret {
}
