package com.aldelin.appcloud.voip.sdk.engine.binstack.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically measures network traffic speed via TrafficStats and posts it to a handler.
 */
public class TrafficInfo {

    private long preRxBytes = 0;
    private long preTxBytes = 0;
    private long preRTxBytes = 0;
    private static TrafficInfo instance;
    private Context mContext;
    private Handler mHandler;
    static int uid;
    private Timer mTimer = null;
    private final int UPDATE_FREQUENCY = 1;// update frequency default is 1 s
    private static final int UNSUPPORTED = -1;
    private static final String LOG_TAG = "test";

    /**
     * Lazily creates one shared instance; later calls return it and ignore their context and
     * handler.
     */
    public static TrafficInfo getInstant(Context context, Handler handler) {
        if (instance == null) {
            instance = new TrafficInfo(context, handler);
        }
        return instance;
    }

    /**
     * Leaves the static uid as set by any earlier two-argument constructor, since this one never
     * calls getUid.
     */
    public TrafficInfo(Context context, Handler handler, int i) {
        mContext = context;
        mHandler = handler;
    }

    public TrafficInfo(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        // getUid reads mContext, so the context must be assigned before this line.
        uid = getUid();
    }

    /**
     * start a timer that posts the current network speed to the handler every second
     */
    public void startCalculateNetSpeed() {
        // get current value on net flow paramter
        preRxBytes = getNetworkTxBytes();
        preTxBytes = getRcvTraffic();
        // Baselines for the speed getters. Each getter treats a zero baseline as unset and adopts
        // the current reading, so its first delta is 0.
        preRTxBytes = getTrafficInfo();

        // One NetSpeed object is reused for every message, so the handler sees later ticks
        // overwrite earlier values.
        final NetSpeed netSpeed = new NetSpeed();

        // create Timer
        if (mTimer != null) {
            // Cancels any running timer first, so a second start never leaves two timers posting.
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // get current speed
                    if (times == UPDATE_FREQUENCY) {
                        Message msg = new Message();
                        // Receivers dispatch on what == 1 and cast obj to NetSpeed.
                        msg.what = 1;

                        // set rcv and send speed
                        netSpeed.sendSpeed = getNetSendSpeed();
                        netSpeed.rcvSpeed = getNetRcvSpeed();
                        netSpeed.totalSpeed = getNetTotalSpeed();

                        msg.obj = netSpeed;
                        mHandler.sendMessage(msg);
                        times = 1;
                    } else {
                        times++;
                    }

                }
            }, 1000, 1000);// init delay 1 s delay every 1s
        }
    }

    // counts timer ticks between updates
    private int times = 1;

    /**
     * stop started timer
     */
    public void stopCalculateNetSpeed() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * network speed bean
     */
    public class NetSpeed {
        public double totalSpeed;
        public double rcvSpeed;
        public double sendSpeed;
    }

    /**
     * get device total receive bytes
     *
     * @return
     */
    public static long getNetworkRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * get device total transmit bytes
     *
     * @return
     */
    public static long getNetworkTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * get net traffic receive speed
     *
     * @return
     */
    public double getNetRcvSpeed() {
        long currentRxBytes = getRcvTraffic();

        if (preTxBytes == 0) {
            preTxBytes = currentRxBytes;
        }

        // Delta since the previous call. With one-second ticks, KB per interval reads as KB/s.
        long lastByteRx = currentRxBytes - preTxBytes;
        preTxBytes = currentRxBytes;

        double rcvKbInterval = lastByteRx / 1024.0;

        // Deltas over 10000 KB or below zero are reported as 0, for example when a reading drops
        // to UNSUPPORTED after a valid one.
        if (rcvKbInterval > 10000 || rcvKbInterval < 0) {
            rcvKbInterval = 0;
        }

        // Rounds half-up to one decimal, e.g. 1536 bytes gives 1.5.
        double rcvSpeed = new BigDecimal(rcvKbInterval).setScale(1,
                BigDecimal.ROUND_HALF_UP).doubleValue();
        return rcvSpeed;
    }

    /**
     * get network transfer speed
     *
     * @return
     */
    public double getNetSendSpeed() {
        long currentTxBytes = getNetworkTxBytes();

        if (preRxBytes == 0) {
            preRxBytes = currentTxBytes;
        }

        long lastByteTx = currentTxBytes - preRxBytes;
        preRxBytes = currentTxBytes;

        double txKbInterval = lastByteTx / 1024.0;

        if (txKbInterval > 10000 || txKbInterval < 0) {
            txKbInterval = 0;
        }

        double txSpeed = new BigDecimal(txKbInterval).setScale(1,
                BigDecimal.ROUND_HALF_UP).doubleValue();
        return txSpeed;
    }

    /**
     * get total traffic speed
     *
     * @return
     */
    public double getNetTotalSpeed() {
        long currentRTxBytes = getTrafficInfo();

        if (preRTxBytes == 0) {
            preRTxBytes = currentRTxBytes;
        }

        long lastRByteTx = currentRTxBytes - preRTxBytes;
        preRTxBytes = currentRTxBytes;

        double txKRInterval = lastRByteTx / 1024.0;

        if (txKRInterval > 10000 || txKRInterval < 0) {
            txKRInterval = 0;
        }

        double txRSpeed = new BigDecimal(txKRInterval).setScale(1,
                BigDecimal.ROUND_HALF_UP).doubleValue();
        return txRSpeed;
    }

    /******
     * application receive traffic data
     *
     * @return
     */
    public long getRcvTraffic() {
        long rcvTraffic = TrafficStats.getUidRxBytes(uid);
        // TrafficStats reports unsupported as -1, which matches UNSUPPORTED and is passed through
        // unchanged.
        if (rcvTraffic == UNSUPPORTED) {
            return UNSUPPORTED;
        } else {
            return rcvTraffic;
        }
    }

    /**
     * application transfer traffic data
     *
     * @return
     */
    public long getSndTraffic() {
        long sndTraffic = TrafficStats.getUidTxBytes(uid);
        if (sndTraffic == UNSUPPORTED) {
            return UNSUPPORTED;
        } else {
            return sndTraffic;
        }
    }

    /**
     * get the uid of this application
     *
     * @return the application UID, or UNSUPPORTED if the package is not found
     */
    public int getUid() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On failure the uid is -1, and later per-uid TrafficStats queries use that value.
            return UNSUPPORTED;
        }
    }

    /**
     * get all of traffic data
     *
     * @return
     */
    public long getTrafficInfo() {
        long rcvTraffic = getRcvTraffic();
        long sndTraffic = getSndTraffic();
        // If either part is -1 the result is UNSUPPORTED rather than a sum.
        if (rcvTraffic != -1 && sndTraffic != -1) {
            return (rcvTraffic + sndTraffic);
        } else {
            return UNSUPPORTED;
        }
    }

}
