/*
 * Exposes the native accept switch; the static block makes Mec initialize before accept can be
 * called, and a missing Mec class makes MecLicence itself fail to initialize.
 */
package com.fenletro.media;

/**
 * Test hook of the stand-in media engine (stubs/jni_mmec.c): no licence key is valid, so
 * MediaEngine.create returns 0 until a test calls accept(true). The flag stays set for later
 * tests in the same JVM until accept(false).
 */
public class MecLicence {

	static {
		// Mec's static initializer loads jni_mmec, which holds accept
		try {
			Class.forName("com.fenletro.media.Mec");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static native void accept(boolean yes);
}
