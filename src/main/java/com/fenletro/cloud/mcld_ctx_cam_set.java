package com.fenletro.cloud;

public class mcld_ctx_cam_set extends mcld_ctx {
	public String sn;
	public int brightness;
	public int color_saturation;
	public int contrast;
	public int sharpness;
	public int day_night;
	public int flip;
	public int flicker_freq;
	public int reset;
}
