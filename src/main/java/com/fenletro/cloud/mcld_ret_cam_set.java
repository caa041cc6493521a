package com.fenletro.cloud;

public class mcld_ret_cam_set extends mcld_ret {
}
