package com.fenletro.cloud;

public class mcld_ctx_net_set extends mcld_ctx {
	public String sn;
	public mcld_cls_network[] networks;
}
