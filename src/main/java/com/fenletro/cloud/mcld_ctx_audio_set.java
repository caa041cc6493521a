package com.fenletro.cloud;

public class mcld_ctx_audio_set extends mcld_ctx {
	public String sn;
	public int speaker_level;
	public int mic_level;
}
