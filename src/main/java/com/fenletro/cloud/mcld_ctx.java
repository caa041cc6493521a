package com.fenletro.cloud;

import android.os.Handler;

/**
 * Base of every request context: the reply goes to handler unless isCancelled is set.
 */
public class mcld_ctx {
	private static int mNextId = 0;
	private final int mId = ++mNextId;
	public Handler handler;
	public boolean isCancelled;

	public int getId() {
		return mId;
	}
}
