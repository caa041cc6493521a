package com.fenletro.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU features that choose which jni_mmec build Mec loads. Only a 32-bit ARM process can use the
 * ARMv7 builds; every other CPU (x86, x86_64, arm64) reports no feature and gets plain jni_mmec.
 */
public class MCpu {
	public static final int ANDROID_CPU_ARM_FEATURE_ARMv7 = 1;
	public static final int ANDROID_CPU_ARM_FEATURE_VFPv3 = 2;
	public static final int ANDROID_CPU_ARM_FEATURE_NEON = 4;

	public MCpu() {
	}

	public int getFeature() {
		// A 32-bit ARM process reports e.g. "armv7l" or "armv8l"; arm64 reports "aarch64"
		String arch = System.getProperty("os.arch", "");
		if (!arch.startsWith("arm") || arch.contains("64")) {
			return 0;
		}
		int feature = ANDROID_CPU_ARM_FEATURE_ARMv7;
		// The "Features" line of /proc/cpuinfo lists e.g. "vfpv3 neon"
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("Features")) {
						String flags = " " + line.substring(line.indexOf(':') + 1) + " ";
						if (flags.contains(" neon ")) {
							feature |= ANDROID_CPU_ARM_FEATURE_NEON;
						}
						if (flags.contains(" vfpv3 ")) {
							feature |= ANDROID_CPU_ARM_FEATURE_VFPv3;
						}
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			MLog.e("MCpu", "cpuinfo: " + e);
		}
		return feature;
	}
}
