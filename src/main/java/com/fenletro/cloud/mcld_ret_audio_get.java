package com.fenletro.cloud;

public class mcld_ret_audio_get extends mcld_ret {
	public int speaker_level;
	public int mic_level;
}
