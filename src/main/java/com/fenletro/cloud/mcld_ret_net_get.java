package com.fenletro.cloud;

public class mcld_ret_net_get extends mcld_ret {
	public mcld_cls_network[] networks;
}
