/*
 * A serializable record of a local recording. It holds the video path, the picture path and the
 * device serial number, with a fixed serialVersionUID.
 */
package com.fenletro.cloud.bean;

import java.io.Serializable;

/**
 * A local recording record, written with ObjectOutputStream by LocalVideoUtils. picAddress is also
 * the pic_get token and the picture's file name (without ".png").
 */
public class McldLocalVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String videoAddress;
	public String picAddress;
	public String serialNumber;
}
