package com.fenletro.cloud;

public class mcld_ret_account_passwd_reset extends mcld_ret {
}
