package com.fenletro.cloud;

public class mcld_cls_curise_point {
	public int index;
}
