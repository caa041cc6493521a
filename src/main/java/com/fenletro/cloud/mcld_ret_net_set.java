package com.fenletro.cloud;

public class mcld_ret_net_set extends mcld_ret {
}
