/*
 * A FileFilter for File.listFiles that keeps only entries named "cpu" followed by digits.
 */
package com.hpplay.sdk.sink.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core folders of /sys/devices/system/cpu/ ("cpu0", "cpu1", ...).
 */
public class CpuFilter implements FileFilter {
    private static final Pattern CPU_PATTERN = Pattern.compile("cpu[0-9]+");

    @Override
    public boolean accept(File file) {
        // matches() needs the whole name to fit, so "cpufreq", "cpuidle" or "cpu0x" are rejected.
        return CPU_PATTERN.matcher(file.getName()).matches();
    }
}
