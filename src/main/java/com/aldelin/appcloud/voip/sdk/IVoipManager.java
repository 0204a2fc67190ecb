package com.aldelin.appcloud.voip.sdk;

import android.content.Context;

import java.util.List;

/**
 * The VoIP SDK as the app sees it: VoipManager does the work, VoipManagerCompat forwards to it
 * and tolerates calls before init.
 */
public interface IVoipManager {

    boolean isConnect();

    boolean isLogined();

    String getUserName();

    void init(Context context, VoipConfig voipConfig) throws Exception;

    void close();

    void forceClose();

    void inviteConnectAudio(String uid, boolean observer);

    void inviteConnectVideo(String uid, boolean observer);

    void connectManyPeopleRoom(String roomId, List<String> userIds, boolean enableCamera, boolean observer);

    void connectManyPeopleRoom(String roomId, boolean enableCamera, boolean observer);

    void inviteConnectRoom(String roomId, List<String> userIds, boolean enableCamera, boolean observer);
}
