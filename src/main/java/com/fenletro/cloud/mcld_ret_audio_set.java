package com.fenletro.cloud;

public class mcld_ret_audio_set extends mcld_ret {
}
