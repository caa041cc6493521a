package com.fenletro.cloud;

/**
 * Base of every reply: a null result means success, otherwise it holds the error code.
 */
public class mcld_ret {
	public String result;
}
