/*
 * Static store for the account, options and ICE servers that the rest of the SDK reads directly;
 * init only assigns the two fields, so calling it again replaces them for later readers.
 */
package com.aldelin.rtc.sdk;

import android.content.Context;

import com.aldelin.rtc.sdk.account.Account;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.PeerConnection;

public class SdkConfig {
    public static Account account;
    public static RtcOptions settings;
    public static List<PeerConnection.IceServer> iceServers;
    /**
     * A single worker thread, so tasks submitted here run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void init(Context context, Account account, RtcOptions settings){
        SdkConfig.account = account;
        SdkConfig.settings = settings;
    }
}
