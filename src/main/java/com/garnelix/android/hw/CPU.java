/*
 * Reads /proc/cpuinfo line by line and turns each "name: value" line into a key/value
 * ContentValues row. While reading, it remembers the CPU architecture number and the lower-cased
 * feature list. After the file is read, or after a read error, it appends one more row, "Is
 * capable for h264", which is Y only when the architecture is at least 7 and the features contain
 * neon. The two fields belong to the instance, so a fresh instance gives a clean result.
 */
package com.garnelix.android.hw;

import android.content.ContentValues;
import android.util.Log;

import com.garnelix.dvs.mineralbasin.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;

final class CPU {
	private static final String TAG = CPU.class.getSimpleName();

	private static final String PROC_CPUINFO_FILE_PATH = "/proc/cpuinfo";
	private static final String CPU_ARCHITECTURE = "CPU architecture";
	private static final String CPU_FEATURES = "Features";
	private static final String NEON_CPU_FEATURE = "neon";

	private static final int MIN_CPU_ARCHITECTURE = 7;

	/**
	 * Stays 0 when no parsable architecture line is read, which makes the h264 row N.
	 */
	private int cpuArchitecture = 0;
	/**
	 * Lower-cased copy of the Features value; null until such a line is read.
	 */
	private String cpuFeatures;

	public Collection<ContentValues> getInfo() {
		Log.d(TAG, "Collecting CPU information...");

		Collection<ContentValues> info = new ArrayList<ContentValues>();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(PROC_CPUINFO_FILE_PATH));
			String nextLine = null;

			while ((nextLine = reader.readLine()) != null) {
				int index = nextLine.indexOf(":");

				// Splits at the first colon; lines with no colon, or with one in the first
				// position, are skipped.
				if (index > 0) {
					Log.d(TAG, nextLine);

					String infoEntryName = nextLine.substring(0, index).trim();
					String infoEntryValue = nextLine.substring(index + 1).trim();

					// Runs for each parsed line, so the fields are set before the h264 row is
					// built after the loop.
					check4cpuCapabilityParameter(infoEntryName,	infoEntryValue);

					ContentValues cv = new ContentValues(2);
					cv.put("key", infoEntryName);
					cv.put("value", infoEntryValue);

					info.add(cv);
				}
			}

		} catch (Exception e) {
			// Rows gathered before the error are kept, and the h264 row is still added below.
			Log.e(TAG, "Reading /proc/cpuinfo", e);
			
		} finally {
			Utils.safeClose(reader);
		}

		info.add(getH264CapabilitiesValue(cpuArchitecture, cpuFeatures));
		return info;
	}

	private void check4cpuCapabilityParameter(String key, String value) {
		if (CPU_ARCHITECTURE.equalsIgnoreCase(key)) {
			try {
				cpuArchitecture = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Parse integer value", e);
			}
			
		} else if (CPU_FEATURES.equals(key)) {
			cpuFeatures = value.toLowerCase();
		}
	}

	private ContentValues getH264CapabilitiesValue(int cpuArchitecture, String cpuFeatures) {
		ContentValues cv = new ContentValues(2);
		cv.put("key", "Is capable for h264");

		// For example, architecture 7 with features "half thumb vfp neon" gives Y, while
		// architecture 6, or no Features line, gives N.
		boolean isCapableCPU = (cpuArchitecture >= MIN_CPU_ARCHITECTURE);
		boolean hasNeon = !Utils.isBlank(cpuFeatures) && cpuFeatures.contains(NEON_CPU_FEATURE);

		if (isCapableCPU && hasNeon) {
			cv.put("value", "Y");
		} else {
			cv.put("value", "N");
		}
		return cv;
	}
}
