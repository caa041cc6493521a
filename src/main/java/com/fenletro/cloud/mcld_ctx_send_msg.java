package com.fenletro.cloud;

import java.util.concurrent.Future;

public class mcld_ctx_send_msg extends mcld_ctx {
	public String msg_type;
	public String msg_json;
	public String qid;
	public String host;
	public String to;
	public int timeout_connect = -1;
	public int timeout_socket = -1;
	public Object refer;
	public Future<?> future;
}
