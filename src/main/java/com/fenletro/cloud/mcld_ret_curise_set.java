package com.fenletro.cloud;

public class mcld_ret_curise_set extends mcld_ret {
}
