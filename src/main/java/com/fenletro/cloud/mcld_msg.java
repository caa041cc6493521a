package com.fenletro.cloud;

import java.util.HashMap;

public class mcld_msg {
	public int msg_id;
	public String sn;
	public String code;
	public String type;
	public String user;
	public long date;
	public HashMap<String, String> fields;
}
