/*
 * Holds one row of the device manage list: a label and an int action code that the list's reader
 * turns into behaviour.
 */
package com.fenletro.cloud.bean;

/**
 * One row of the device manage list: the label shown and the action run when it is tapped.
 */
public class McldInfoCb {
	private String mName;
	private int mAction;

	public void setmName(String name) {
		mName = name;
	}

	public String getmName() {
		return mName;
	}

	public void setmAction(int action) {
		mAction = action;
	}

	public int getmAction() {
		return mAction;
	}
}
