package com.aldelin.juguang.msgpush.sdk;

import android.content.Context;
import android.util.Log;

import com.aldelin.juguang.msgpush.sdk.bean.ClientConfigBean;
import com.aldelin.juguang.msgpush.sdk.bean.UserInfo;
import com.aldelin.juguang.msgpush.sdk.listener.IConnectListener;
import com.aldelin.juguang.msgpush.sdk.listener.IDisConnectListener;
import com.aldelin.juguang.msgpush.sdk.util.ClientConfigHelper;
import com.aldelin.juguang.msgpush.sdk.util.ClientNameSpaceUtil;
import com.aldelin.juguang.msgpush.sdk.util.HttpUtil;
import com.aldelin.juguang.msgpush.sdk.util.ThreadUtil;
import com.aldelin.messagecenter.api.Result;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The message push of one user: the socket.io connection to the push server (NewMsgPushService)
 * and the JPush device, bound to the user on the server, that call messages are pushed to.
 */
public class MsgPushManager {
    private static final String TAG = "MsgPushManager";
    private static final MsgPushManager INSTANCE = new MsgPushManager();

    private final NewMsgPushService pushService = new NewMsgPushService();
    private Context context;
    private MsgConfig msgConfig;
    private volatile UserInfo userInfo;
    /**
     * Set once the server has bound this device to the user, cleared by logout.
     */
    private volatile String userName;
    private Socket socket;
    private volatile boolean connect;
    private IConnectListener connectListener;
    private IDisConnectListener disConnectListener;

    public static MsgPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the client config, opens the push socket and starts JPush, whose registration
     * (PushMessageReceiver.onRegister) binds this device to the user (loginJPush).
     */
    public void login(Context context, final MsgConfig msgConfig, UserInfo userInfo) {
        this.context = context.getApplicationContext();
        this.msgConfig = msgConfig;
        this.userInfo = userInfo;
        ThreadUtil.executThread(() -> ClientConfigHelper.getClientConfig(this.context, msgConfig,
                new ClientConfigHelper.Callback() {
                    @Override
                    public void onSuccess(ClientConfigBean config, boolean isLoadFromCache) {
                        msgConfig.setClientConfig(config);
                        pushService.reConnect();
                        JPushInterface.init(MsgPushManager.this.context);
                        JPushInterface.resumePush(MsgPushManager.this.context);
                    }

                    @Override
                    public void onFailure(int retryInterval) {
                        Log.w(TAG, "no client config from " + msgConfig.getConfigUrl());
                    }
                }));
    }

    /**
     * Binds the JPush registration id to the logged-in user on the push server.
     */
    public void loginJPush(final String registrationId) {
        final UserInfo user = userInfo;
        final MsgConfig config = msgConfig;
        if (user == null || config == null || config.getClientConfig() == null) {
            return;
        }
        ThreadUtil.executThread(() -> {
            Map<String, Object> bind = new HashMap<>();
            bind.put("userId", user.getUserId());
            bind.put("displayName", user.getDisplayName());
            bind.put("registrationId", registrationId);
            Result result = HttpUtil.sendMsg(config.getClientConfig().bindUserUrl, bind);
            if (result != null && result.isSuccess() && user == userInfo) {
                userName = user.getUserId();
            }
        });
    }

    /**
     * Reconnects the socket of a logged-in user that lost it (MsgPushService, the keep-alive).
     */
    public void keepAlive() {
        if (userInfo != null && msgConfig != null && msgConfig.getClientConfig() != null && !connect) {
            ThreadUtil.executThread(pushService::reConnect);
        }
    }

    public Socket createSocket() throws URISyntaxException {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        socket = IO.socket(msgConfig.getClientConfig().socketServerUrl, options);
        return socket;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * A new socket is a new session on the server: it is told again whose socket this is.
     */
    public void reRegListeners() {
        UserInfo user = userInfo;
        if (socket != null && user != null) {
            socket.emit("login", ClientNameSpaceUtil.generateClientId(msgConfig.getNamespace(), user.getUserId()));
        }
    }

    public void onConnectError(Object... args) {
        Log.w(TAG, "push socket error " + Arrays.toString(args));
    }

    /**
     * Releases the user; pushes to this device stop until the next login.
     */
    public void logout() {
        userInfo = null;
        userName = null;
        if (context != null) {
            JPushInterface.stopPush(context);
        }
    }

    public void doDisConnect() {
        socket = null;
        connect = false;
    }

    public void onDestroy() {
        pushService.onDestroy();
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public IConnectListener getConnectListener() {
        return connectListener;
    }

    public IDisConnectListener getDisConnectListener() {
        return disConnectListener;
    }

    public MsgConfig getMsgConfig() {
        return msgConfig;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void registerMessageObserver(MessageObserve.IMessageObserver observer) {
        MessageObserve.getInstance().registerObserver(observer);
    }
}
