package com.fenletro.cloud;

public class mcld_ctx_msg_watch extends mcld_ctx {
}
