package com.fenletro.cloud;

public class mcld_ret_account_passwd_set extends mcld_ret {
}
