package com.fenletro.media;

/**
 * An event or ctrl reply from the native engine. The native code builds it with
 * MediaEngineEvent(String type, String code, String data, int chlId).
 */
public class MediaEngineEvent {

	public static class Chl {
		public int id;
	}

	public String type;
	public String code;
	public String data;
	public Chl chl = new Chl();

	public MediaEngineEvent(String type, String code, String data, int chlId) {
		this.type = type;
		this.code = code;
		this.data = data;
		this.chl.id = chlId;
	}
}
