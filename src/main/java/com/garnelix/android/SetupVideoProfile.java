/*
 * Runs on its own thread to pick the video stream format from device traits. It reads the first
 * CPU's maximum frequency from sysfs and the shorter side of the default display. H264 is kept
 * only when both values reach their minimums; otherwise the SettingOrchestrator singleton is told
 * to use MJPEG. Any failure while reading the CPU value counts as frequency 0, which forces MJPEG.
 */
package com.garnelix.android;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Setup video profile based on device characteristics (like CPU, Screen resolution, etc.)
 */
class SetupVideoProfile extends Thread
{
    private static final String TAG = SetupVideoProfile.class.getSimpleName();

    /**
     * Compared with the raw integer read from cpuinfo_max_freq: a value of 1200000 passes and
     * 800000 fails.
     */
    private static final int MIN_CPU_FREQ_FOR_H264 = 1000000;
    /**
     * Applied to the shorter display side, so 480 itself passes and 479 selects MJPEG.
     */
    private static final int MIN_SCREEN_WIDTH_FOR_H264 = 480;

    private static final String CPUINFO_MAX_FREQ_FILE_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

    @Override
    public void run()
    {
        // both checks always run so that each one logs its result
        boolean cpuOk = isCpuOkForH264();
        boolean screenOk = isScreenResolutionOkForH264();
        boolean deviceAllowsH264 = cpuOk && screenOk;
        // Written on every run, so a device that passes both checks sets MJPEG to false rather
        // than keeping an earlier value.
        SettingOrchestrator.getInstance().setUseMjpegVideoStream(!deviceAllowsH264);
    }

    private int getCpuFrequency()
    {
        // Stays 0 when the file is missing, unreadable, empty or not a base-10 integer, and
        // isCpuOkForH264 treats 0 as too slow.
        int cpuFrequency = 0;
        File file = new File(CPUINFO_MAX_FREQ_FILE_PATH);
        if (!file.exists())
        {
            Log.e(TAG, "Can't get CPU frequency. " +
                       "File " + CPUINFO_MAX_FREQ_FILE_PATH + " doesn't exist.");
        }
        else if (!file.canRead())
        {
            Log.e(TAG, "Can't get CPU freqeuncy. " +
                       "Can't read " + CPUINFO_MAX_FREQ_FILE_PATH + " permission denied.");
        }
        else
        {
            BufferedReader br = null;
            try
            {
                br = new BufferedReader(new FileReader(file));
                String line = br.readLine();
                Log.d(TAG, "Raw CPU frequency value is " + line);
                // readLine returns null for an empty file, so parseInt throws and the catch below
                // keeps the 0.
                cpuFrequency = Integer.parseInt(line, 10);
            }
            catch(Exception e)
            {
                Log.e(TAG, "Read " + CPUINFO_MAX_FREQ_FILE_PATH, e);
            }
            finally
            {
                Utils.safeClose(br);
            }
        }
        return cpuFrequency;
    }

    private boolean isCpuOkForH264()
    {
        int cpuFrequency = getCpuFrequency();
        boolean deviceAllowsH264 = true;
        if (cpuFrequency < MIN_CPU_FREQ_FOR_H264)
        {
            deviceAllowsH264 = false;
            Log.e(TAG, "CPU frequency is " + cpuFrequency + " Hz, value is " +
                       "less than required for H264 profile (" + MIN_CPU_FREQ_FOR_H264 + " Hz)." +
                       " MJPEG video stream will be used.");
        }
        return deviceAllowsH264;
    }

    private int getScreenWidth()
    {
        // Alert.APP_CTX must be set before this thread runs, or this call throws
        // NullPointerException.
        WindowManager wm = (WindowManager)Alert.APP_CTX.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Log.d(TAG, "Screen resolution is " + screenWidth + "x" + screenHeight);
        // Taking the minimum makes the check independent of orientation: 800x480 and 480x800 both
        // yield 480.
        return Math.min(screenWidth, screenHeight);
    }

    private boolean isScreenResolutionOkForH264()
    {
        int screenWidth = getScreenWidth();
        boolean deviceAllowsH264 = true;
        if (screenWidth < MIN_SCREEN_WIDTH_FOR_H264)
        {
            deviceAllowsH264 = false;
            Log.e(TAG, "Screen resolution is not enough for H264 profile." +
                        " MJPEG video stream will be used.");
        }
        return deviceAllowsH264;
    }
}
