package com.fenletro.cloud;

public class mcld_ret_ipcs_get extends mcld_ret {
	public mcld_cls_ipcs[] cls_ipcs;
}
