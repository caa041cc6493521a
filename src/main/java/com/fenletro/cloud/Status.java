/*
 * Holds two independent one-way flags, done and cancelled; nothing here ever clears either once
 * set.
 */
package com.fenletro.cloud;

class Status {
	private boolean mIsDone;
	private boolean mIsCancelled;
	
	protected void cancel(){
		mIsCancelled = true;
	}
	
	protected void done(){
		mIsDone = true;
	}
	
	protected boolean isDone(){
		return mIsDone;
	}
	
	protected boolean isCancelled(){
		return mIsCancelled;
	}
}
