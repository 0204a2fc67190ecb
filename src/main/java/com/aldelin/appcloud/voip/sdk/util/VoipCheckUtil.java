/*
 * Process and device checks for the VoIP SDK. getDeviceId returns the current user id from
 * VoipManagerCompat, mapping empty to null. isServiceWorked scans running services for an exact
 * class name. isMainProcess finds this process's name among the running app processes and caches
 * the result per instance.
 */
package com.aldelin.appcloud.voip.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;

import com.aldelin.messagecenter.api.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断设备信息
 */

public class VoipCheckUtil {


    /**
     * Null until isMainProcess gets a process list, then the cached answer for this instance.
     */
    private Boolean _isMainProcess;

    public static String getDeviceId() {
        String deviceIdInCache = getDeviceIdInCache();

        // An id that StringUtil.isEmpty rejects is returned as null.
        if (StringUtil.isEmpty(deviceIdInCache)) {
            return null;
        } else {
            return deviceIdInCache;
        }
    }

    private static String getDeviceIdInCache() {
        return VoipManagerCompat.getInstance().getUserId();
    }


    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context
            .ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every service the system will report; from Android O on, only
        // the app's own services are listed.
        ArrayList<ActivityManager.RunningServiceInfo> runningService =
            (ArrayList<ActivityManager.RunningServiceInfo>) myManager
            .getRunningServices(Integer.MAX_VALUE);

        for (int i = 0; i < runningService.size(); i++) {
            // The match is against the fully qualified class name, exact and case-sensitive.
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                return true;
            }
        }
        return false;

    }


    /**
     * 判断是不是主进程
     * @param context 上下文
     * @return boolean 主进程，则为true，非主进程则为false
     */
    public       boolean isMainProcess(Context context) {

        if (null != this._isMainProcess) {
            return this._isMainProcess.booleanValue();
        }

        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // With no ActivityManager or no process list, the result is true and is not cached, so a
        // later call looks again.
        if (null == am) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();

        if (null == processInfos) {
            return true;
        }
        // The default is true. A process missing from the list, or named other than the package or
        // the three suffixes below, counts as main. Example: for package pkg, pkg:remote gives
        // false and pkg:push gives true.
        _isMainProcess = Boolean.TRUE;

        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).pid == myPid) {
                String processName = processInfos.get(i).processName;
                if (null != processName) {

                    // Names are compared ignoring case.
                    if (processName.equalsIgnoreCase(mainProcessName)) {
                        _isMainProcess = Boolean.TRUE;
                        break;
                    } else if (processName
                        .equalsIgnoreCase(mainProcessName + ":" + "remote") || processName
                               .equalsIgnoreCase(mainProcessName + ":" + "process1") || processName
                               .equalsIgnoreCase(mainProcessName + ":" + "process2")) {
                        _isMainProcess = Boolean.FALSE;
                        break;
                    }
                }
            }
        }

        return _isMainProcess.booleanValue();
    }

}
