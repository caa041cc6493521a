package com.fenletro.cloud;

public class mcld_ret_cam_get extends mcld_ret {
	public int brightness;
	public int color_saturation;
	public int contrast;
	public int sharpness;
	public int day_night;
	public int flip;
	public int flicker_freq;
}
