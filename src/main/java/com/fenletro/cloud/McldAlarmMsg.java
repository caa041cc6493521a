/*
 * A plain Serializable bean for an alarm or info message, so it can travel inside a Bundle; every
 * field has a getter and a setter and nothing else.
 */
package com.fenletro.cloud;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An alarm or info message from PickService, sent to McldReceiver in a Bundle ("bundle").
 */
public class McldAlarmMsg implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int msg_id;
	private String sn;
	private String code;
	private String type;
	private String date;
	private String user;
	/**
	 * The concrete HashMap type is serializable, which the whole object needs in order to go into
	 * a Bundle.
	 */
	private HashMap<String, String> hashMap;

	public McldAlarmMsg() {
	}

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public HashMap<String, String> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}
}
