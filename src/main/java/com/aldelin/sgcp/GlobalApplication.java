/*
 * Runs once at process start. It stores the application object, restores the cached account,
 * initialises background-start handling and accepts the location SDK's privacy prompts. It then
 * compares the string from AppSignature.getSignature with a fixed value, and if the string is
 * empty or differs it shows a warning toast and ends the process two seconds later.
 */
package com.aldelin.sgcp;

import android.app.Application;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.aldelin.appcloud.voip.sdk.bgstart.BgManager;
import com.aldelin.sgcp.util.AppSignature;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.UserCache;

public class GlobalApplication extends Application {
    private static GlobalApplication instance = null;

    /**
     * Returns the object stored by onCreate; if called before onCreate runs, it creates a new
     * object and keeps that one instead.
     */
    static public GlobalApplication getInstance() {
        if (instance == null) {
            instance = new GlobalApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first, so getInstance returns this object for every later call.
        instance = this;
        // 初始化UserCache
        UserCache.setContext(this);
        UserCache.setAccount(UserCache.loadAccount());
        BgManager.getInstance().init(this);

        AMapLocationClient.updatePrivacyShow(this,true,true);
        AMapLocationClient.updatePrivacyAgree(this, true);

        String sha1 = AppSignature.getSignature(this);
        /**签名为空或与此SHA1不符时关闭应用 */
        if (TextUtils.isEmpty(sha1) || !sha1.equals("6A:43:83:13:2F:06:00:01:6C:6D:CC:30:B6:59:3B:FD:0E:1E:85:31")) {

            ToastUtil.show("安装的该APP被更改过，请到官方渠道下载~", false);

            //延时2秒关闭应用
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This kills the current process outright; no further lifecycle callbacks of
                    // the application run.
                    Process.killProcess(Process.myPid());
                }
            }, 2000);

        }

    }
}
