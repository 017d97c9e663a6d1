/*
 * Stand-in for the board's system API (com.zcapi), a device that is not rebuilt here.
 * It keeps what it was told, one board a run, so that a run can see it.
 */
package com;

import android.os.Build;

public class zcapi {
    public static Boolean statusBar;
    public static Boolean gestureStatusBar;
    public static String installedApk;
    public static Boolean installedWithLaunch;

    public String getBuildSerial() {
        return Build.getSerial();
    }

    public void setStatusBar(boolean show) {
        statusBar = show;
    }

    public void setGestureStatusBar(boolean show) {
        gestureStatusBar = show;
    }

    public void InstallApk(String path, boolean launch) {
        installedWithLaunch = launch;
        installedApk = path;
    }
}
