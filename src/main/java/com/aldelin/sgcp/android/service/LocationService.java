package com.aldelin.sgcp.android.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.LocationInfo;
import com.aldelin.sgcp.util.DeviceInfo;
import com.aldelin.sgcp.util.SchedulerUtil;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.util.location.LocationCallback;
import com.aldelin.sgcp.util.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class LocationService extends Service implements LocationCallback {

    private static final String TAG = LocationService.class.getSimpleName();

    private static String deviceNumber;
    private LocationHelper locationHelper;
    private PowerManager.WakeLock wakeLock;
    private ScheduledExecutorService scheduler;
    private LocationInfo lastLocation;

    private void readDeviceNumber() {
        if (getApplicationInfo().targetSdkVersion >= 23 && (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            deviceNumber = ToastUtil.getFallbackDeviceNumber();
        } else {
            deviceNumber = ToastUtil.getPhoneImei(this);
            if (deviceNumber == null || deviceNumber.equals("null")) {
                deviceNumber = ToastUtil.getAndroidId(this);
            }
        }
    }

    private PowerManager.WakeLock getWakeLock() {
        if(wakeLock == null) {
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            if(powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "xzzzq:gps_schedule_task");
            }
        }
        return wakeLock;
    }


    private void startLocating() {
        if (locationHelper == null) {
            locationHelper = LocationHelper.getInstance();
            locationHelper.startLocation(getApplicationContext(), 10 * 1000, this);
        }
    }

    private void startScheduledTasks() {
        wakeLock = getWakeLock();
        if(!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        scheduler = SchedulerUtil.newScheduler(1);
        SchedulerUtil.scheduleAtFixedRate(scheduler, uploadTask, 30 * 1000, 30 * 1000);
    }

    private void stopLocating() {
        if (locationHelper != null) {
            locationHelper.stopLocation();
            locationHelper = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        readDeviceNumber();
        startScheduledTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(scheduler !=null ){
            scheduler.shutdown();
        }
        stopLocating();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = buildNotification(156895);
        if (notification != null) {
            this.startForeground(156895, notification);
        } else  {
            GrayInnerService.keepAlive(this);
            this.startService(new Intent(this, GrayInnerService.class));
        }
        startLocating();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected Notification buildNotification(int id) {
        int iconId = R.drawable.lock_logo;
        Notification notification;

        Notification.Builder builder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), iconId))
                .setSmallIcon(iconId)
                .setContentText("正在使用定位服务")
                .setContentTitle(this.getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_LIGHTS);

        notification = builder.build();
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.notify(id, notification);
        }
        return notification;
    }

    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            keepAlive(this);
            stopSelf();
        }

        public static void keepAlive(Service context) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle("应用服务正在运行").setAutoCancel(true);
            context.startForeground(1001,builder.build());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopForeground(true);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private Runnable uploadTask = new Runnable() {
        public void run() {
            if (lastLocation == null || TextUtils.isEmpty(lastLocation.getCenterLat())) {
                return;
            }
            List<BasicNameValuePair> formParams = new ArrayList<>();
            formParams.add(new BasicNameValuePair("location.lat", lastLocation.getCenterLat()));
            formParams.add(new BasicNameValuePair("location.lng", lastLocation.getCenterLon()));
            formParams.add(new BasicNameValuePair("location.time", lastLocation.getLocateDate()));
            formParams.add(new BasicNameValuePair("location.address", lastLocation.getAddress()));
            formParams.add(new BasicNameValuePair("location.deviceid", DeviceInfo.getDeviceId(getApplicationContext())));
            UploadTask uploader = new UploadTask(getApplicationContext(), HttpClientManager.peekInstance().getHttpClient(), getString(R.string.action_location_add), formParams, null, false, true, null, new int[]{0});
            uploader.executePost();
        }
    };

    @Override
    public void onLocationSuccess(double latitude, double longitude, String address) {
        LocationInfo info = new LocationInfo();
        info.setCenterLon(String.valueOf(longitude));
        info.setCenterLat(String.valueOf(latitude));
        info.setLocateDate(String.valueOf(System.currentTimeMillis()));
        info.setAddress(address);
        info.setDeviceNumber(deviceNumber);
        lastLocation = info;
    }

    @Override
    public void onLocationError(int errorCode, String errorInfo) {
        lastLocation = null;
    }
}
