/*
 * The whole name must match, so it accepts cpu0 or cpu12 but not cpufreq or cpuidle.
 */
package com.ixrator.psengine;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the cpu0, cpu1, ... entries of /sys/devices/system/cpu.
 */
final class CpuDirFilter implements FileFilter {
	@Override
	public final boolean accept(File file) {
		return file.getName().matches("cpu[0-9]+");
	}
}
