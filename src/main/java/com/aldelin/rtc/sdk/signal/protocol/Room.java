/*
 * Keeps one room's local push session and its remote pull streams, keyed by stream URL, together
 * with the audio and video flags and whether the local stream is published. Binding a push session
 * attaches a listener that flips the published flag on connect and disconnect. That listener and
 * the mute setters report the room's full publish state to the room manager, reached through the
 * RtcClient singleton. Subscriptions go out as control messages through the same manager. close
 * detaches renderers and releases the push session, then every pull stream; startSession and
 * stopMediaSession need a bound session first, since they do not check for null.
 */
package com.aldelin.rtc.sdk.signal.protocol;

import android.text.TextUtils;

import com.aldelin.rtc.sdk.RtcClient;
import com.aldelin.rtc.sdk.media.PushSession;
import com.aldelin.rtc.sdk.media.RenderableSink;
import com.aldelin.rtc.sdk.media.RtcPeer;
import com.aldelin.rtc.sdk.media.StreamPuller;
import com.aldelin.rtc.sdk.signal.RoomManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 房间
 */
public class Room extends BaseSession {

    /**
     * Null until bindMediaSession is called; most methods check for null, but startSession,
     * stopMediaSession and closeMediaSession dereference it directly.
     */
    PushSession mediaSession;
    protected MemberListener memberListener;
    private String roomId;
    private String userId;
    private String channelId;
    private String sessionKey;
    /**
     * Set true when the push session connects and false when it disconnects, unless a stop is in
     * progress; isConnected returns it.
     */
    private boolean streamPublished = false;
    /**
     * Both media flags start on and are sent with every publish state update, whether or not they
     * changed.
     */
    private boolean audioOn = true;
    private boolean videoOn = true;
    /**
     * While true, a disconnect event leaves streamPublished unchanged and sends no update.
     */
    private boolean streamStopping;
    private MessageHandler.SessionCallback<Room> sessionEventListener;


    /**
     * The getter hands out this same list, so callers change the room's list directly.
     */
    private List<String> subscriptionIds = new ArrayList<>();

    /**
     * Pull streams keyed by stream URL; putStream with a URL already present replaces the earlier
     * puller in the map.
     */
    private final HashMap<String, StreamPuller> streams = new HashMap<>();


    public Room(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public void close() throws IOException {
        // Order matters. Local renderers are detached first, then the push session is stopped and
        // closed, then pull streams are released. Without a bound push session, only the pull
        // streams are released.
        //停止推流
        if (mediaSession != null) {
            RenderableSink localRenderer = mediaSession.getSender();
            if (localRenderer != null) {
                localRenderer.removeAllRenderers(true);
            }
            stopMediaSession();
            //释放推流相关接收者
            closeMediaSession();
        }
        //释放拉流相关资源
        releaseStreams();
    }

    /**
     * 关闭流
     *
     * @param streamUrl 需要关闭的流的URL
     */
    public void closeStream(String streamUrl) {
        // The puller is closed but stays in the map; removeStream also removes it. A failing close
        // is ignored.
        StreamPuller stream = getStream(streamUrl);
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 释放视频流
     *
     * 本函数旨在释放和清理视频流相关的资源这包括停止视频流、关闭相关组件，
     * 以及清空视频流集合完成这些操作后，视频流对象将不再可用，资源也将被回收
     */
    public void releaseStreams() {
        // Pullers are stopped, then closed, then their sinks lose all renderers, and only after
        // that is the map emptied, so the renderer step still finds every entry.
        stopAllStreams();
        closeAllStreams();
        Iterator<Map.Entry<String, StreamPuller>> iterator = streams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StreamPuller> entity = iterator.next();
            stopSender(entity.getValue());
        }
        streams.clear();
    }


    protected void closeAllStreams() {
        Iterator<Map.Entry<String, StreamPuller>> iterator = streams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StreamPuller> entity = iterator.next();
            // The try sits inside the loop, so one failing close does not keep the remaining
            // pullers from being closed.
            try {
                if (entity.getValue() != null) {
                    entity.getValue().close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 释放媒体会话
     *
     * 此方法尝试关闭当前的媒体会话，以便清理资源和结束与媒体相关的事务
     * 它不接受任何参数，也没有返回值如果关闭过程中出现异常，该异常将被忽略
     */
    protected void closeMediaSession() {
        // Any exception from close is swallowed; close() calls this only after checking that a
        // session is bound.
        try {
            mediaSession.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 判断是否存在媒体会话
     *
     * 本函数用于检查当前房间中是否存在一个媒体会话
     *
     * @return 如果 mediaSession 字段不为 null 则返回 true，表示存在媒体会话；
     * 否则返回 false，表示不存在媒体会话
     */
    public boolean hasMediaSession() {
        return this.mediaSession != null;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * 暂停流处理
     *
     * @param streamName 流的名称，用于标识特定的流
     * 此方法旨在暂停指定流的处理操作，便于后续的流管理如果流接收器不存在，则不执行任何操作
     */
    public void pauseStream(String streamName) {
        // An empty name or a URL not in the map gives null, and nothing happens.
        StreamPuller sink = getStream(streamName);
        if (sink != null) {
            sink.stop();
        }
    }

    /**
     * 恢复播放指定的流
     *
     * @param streamId 流的ID，用于标识要恢复播放的流
     */
    public void resumeStream(String streamId) {
        StreamPuller stream = getStream(streamId);
        if (stream != null) {
            // Resuming a pulled stream calls startPublishing on its puller.
            stream.startPublishing();
        }
    }


    public void setOnMemberChangeListener(MemberListener listener) {
        this.memberListener = listener;
    }

    public void setOnSessionEventListener(MessageHandler.SessionCallback<Room> listener) {
        this.sessionEventListener = listener;
    }

    public MemberListener getMemberListener() {
        return memberListener;
    }

    public MessageHandler.SessionCallback<Room> getSessionEventListener() {
        return sessionEventListener;
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * 开始会话
     *
     * 此方法初始化并启动媒体会话它主要负责设置媒体流信息，以便于后续的媒体传输操作
     * 通过配置媒体流信息（包括房间ID和会话ID），确保媒体会话的正确启动和运行
     */
    public void startSession() {
        // Stream info is set before publishing starts, so the push session carries the room id and
        // session id from the start.
        mediaSession.setStreamInfo(getRoomId(), getSessionId());
        mediaSession.startPublishing();
    }

    /**
     * 停止所有拉流
     */
    public void stopAllStreams() {
        Iterator<Map.Entry<String, StreamPuller>> iterator = streams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StreamPuller> entity = iterator.next();
            if (entity.getValue() != null) {
                entity.getValue().stop();
            }
        }
    }

    /**
     * 停止媒体会话
     */
    public void stopMediaSession() {
        mediaSession.stop();
    }

    public void restartMediaSession() {
        if (mediaSession != null) {
            mediaSession.resumeSending();
        }
    }

    /**
     * 设置音频静音状态
     *
     * @param pauseSending 是否暂停发送音频如果为true，则暂停发送音频
     */
    public void setAudioMuted(boolean pauseSending) {
        // Without a push session the flag is not stored either. Example: setAudioMuted(true) sets
        // audioOn to false, calls setAudioEnabled(false), then reports published, false and the
        // current video flag.
        if (mediaSession != null) {
            this.audioOn = !pauseSending;
            mediaSession.setAudioEnabled(audioOn);

            // 更新推流状态
            RoomManager room = RtcClient.getInstance().getSignaling().getRoomHandler();
            // The push result URL is sent only while published; otherwise null goes in its place.
            room.updatePublishState(this, streamPublished, audioOn, videoOn, streamPublished ? mediaSession.getPushResult() : null);
        }
    }

    public void setStreamStopping(boolean isStopping) {
        this.streamStopping = isStopping;
    }

    /**
     * 移除"流"
     *
     * @param streamUrl "流"的URL
     */
    public void removeStream(String streamUrl) {
        // Steps run as pause, close, remove, detach renderers; for an unknown URL each step finds
        // nothing and does nothing.
        pauseStream(streamUrl);
        closeStream(streamUrl);
        StreamPuller sink = streams.remove(streamUrl);
        stopSender(sink);
    }

    /**
     * 判断是否存在"流"
     *
     * @param streamUrl 流的URL，用于标识要查询的流
     * @return 如果流存在且其地址不为null，则返回true；否则返回false
     */
    public boolean hasStream(String streamUrl) {
        if (TextUtils.isEmpty(streamUrl)) {
            // 如果streamUrl为空，直接返回false
            return false;
        }
        StreamPuller streamPuller = streams.get(streamUrl);
        // A puller held under this key whose stream URL is null counts as absent.
        return streamPuller != null && streamPuller.getStreamUrl() != null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取订阅ID列表
     *
     * @return List<String> 返回订阅ID的列表
     */
    public List<String> getSubscriptionIds() {
        return subscriptionIds;
    }

    /**
     * 设置视频静音状态
     *
     * @param pauseSending 如果为true，则暂停发送视频流；如果为false，则恢复发送视频流
     */
    public void setVideoMuted(boolean pauseSending) {
        if (mediaSession != null) {
            this.videoOn = !pauseSending;
            // The video call takes the opposite sense from the audio one: pauseSending true makes
            // videoOn false and passes true to setSendingMuted.
            mediaSession.setSendingMuted(!videoOn);

            // 更新推流状态
            RoomManager room = RtcClient.getInstance().getSignaling().getRoomHandler();
            room.updatePublishState(this, streamPublished, audioOn, videoOn, streamPublished ? mediaSession.getPushResult() : null);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Connected while the local stream is published, i.e. between the push session's connected
     * and disconnected events.
     */
    public boolean isConnected() {
        return streamPublished;
    }

    /**
     * The push session switches its sender to the camera facing the other way.
     */
    public void switchCamera() {
        restartMediaSession();
    }

    public PushSession getMediaSession() {
        return mediaSession;
    }

    /**
     * 获取指定流的URL对应的流对象
     *
     * @param streamUrl 流的URL地址，用于标识要获取的流
     * @return 返回与给定URL对应的流对象如果找不到则返回null
     */
    public StreamPuller getStream(String streamUrl) {
        // Null or empty URLs return null without a map lookup.
        if (TextUtils.isEmpty(streamUrl)) {
            return null;
        } else {
            return streams.get(streamUrl);
        }
    }

    /**
     * 停止并清理指定流的渲染器
     *
     * @param streamSink 使用StreamPuller类型的对象作为参数，它封装了流和渲染器的相关逻辑
     */
    private void stopSender(StreamPuller streamSink) {
        // Both a null puller and a puller with no sink are allowed and ignored.
        if (streamSink == null) {
            return;
        }
        RenderableSink remoteStream = streamSink.getSink();
        if (remoteStream == null) {
            return;
        }
        remoteStream.removeAllRenderers(true);
    }

    public void putStream(String streamUrl, StreamPuller sink) {
        streams.put(streamUrl, sink);
    }

    /**
     * 设置媒体会话，并添加推流状态监听
     *
     * @param mediaSession 要设置的媒体会话实例
     */
    public void bindMediaSession(PushSession mediaSession) {
        // The field is replaced, and the listener is added to the session passed in, so each call
        // adds one more listener to that session.
        this.mediaSession = mediaSession;
        // 添加媒体推流状态监听
        mediaSession.addMediaStateListener(new RtcPeer.MediaStateListener() {

            @Override
            public void onConnected() {
                // The push result is read when the connection happens and reported together with
                // the flags as they are at that moment.
                String sendUrl = mediaSession.getPushResult();
                streamPublished = true;
                RoomManager room = RtcClient.getInstance().getSignaling().getRoomHandler();
                room.updatePublishState(Room.this, streamPublished, audioOn, videoOn, sendUrl);
            }

            @Override
            public void onDisconnected() {
                // A disconnect during a deliberate stop is not reported as unpublished.
                if (!streamStopping) {
                    streamPublished = false;

                    RoomManager room = RtcClient.getInstance().getSignaling().getRoomHandler();
                    room.updatePublishState(Room.this, streamPublished, audioOn, videoOn, null);
                }
            }
        });
    }

    /**
     * 订阅指定的媒体流
     *
     * 此方法主要用于订阅指定的媒体流，通过调用消息处理者的 sendControl 方法
     * 来实现媒体流的订阅操作
     *
     * @param streamUrl 媒体流的地址，用于唯一标识一个媒体流
     */
    public void subscribe(String... streamUrl) {

        RoomManager.MemberControl mc;
        // Neither video nor audio is disabled here, and the third flag is true, whereas
        // subscribeWithOptions always passes false.
        mc = new RoomManager.MemberControl(false, false, true);



        // The URLs go to the room manager as a varargs array, which is empty when none are given.
        RtcClient.getInstance().getSignaling().getRoomHandler().sendControl(this, mc, streamUrl);
    }

    /**
     * 订阅指定的媒体流
     *
     * 此方法允许客户定制媒体流的订阅选项，包括音频和视频的启用状态
     *
     * @param enableVideo 是否启用视频
     * @param enableAudio 是否启用音频
     */
    public void subscribeWithOptions(boolean enableVideo, boolean enableAudio, String... streamUrl) {

        // With no URLs given, an empty array is passed on. The control names what is disabled.
        RoomManager.MemberControl mc = new RoomManager.MemberControl(!enableVideo, !enableAudio, false);


        // Disabled flags are the negation of the arguments: enableVideo false with enableAudio
        // true gives a control with video disabled and audio enabled.
        RtcClient.getInstance().getSignaling().getRoomHandler().sendControl(this, mc, streamUrl);
    }

    //成员状态监听
    public interface MemberListener {
        //成员状态更新
        void onMembersUpdated(List<Member> members);

        //成员加入
        void onMemberJoined(Member newMember);

        //成员离开：已退出房间
        void onMemberLeft(Member member);

        // 成员状态变化
        void onMemberStateChanged(Member member,List<Member> members);
    }

    //推流状态
    public static class PublishState {
        public boolean publishing;
        public boolean audioState;
        public boolean videoState;

        //转换
        public static class PublishStateParser {
            public PublishState parse(com.alibaba.fastjson.JSONObject data) {
                PublishState member = new PublishState();
                // fastjson's getBooleanValue gives false for a missing key, so absent fields read
                // as not publishing and media off.
                member.publishing = data.getBooleanValue("publishing");
                member.audioState = data.getBooleanValue("audioState");
                member.videoState = data.getBooleanValue("videoState");
                return member;
            }
        }

    }

    //成员信息
    public static class Member {
        public String memberId;
        public String displayName;
        public PublishState publishState;
        public String streamUrl;
        public int connectionState;

        //转换
        public static class MemberParser {
            public Member parse(com.alibaba.fastjson.JSONObject data) {
                Member member = new Member();
                // The member id is read from the "uid" key.
                member.memberId = data.getString("uid");
                member.displayName = data.getString("displayName");
                // Without a "publishState" key the member's publishState stays null.
                if (data.containsKey("publishState")) {
                    member.publishState = new PublishState.PublishStateParser().parse(data.getJSONObject("publishState"));
                }
                member.streamUrl = data.getString("streamUrl");
                // A missing connectionState reads as 0 through getIntValue.
                member.connectionState = data.getIntValue("connectionState");
                return member;
            }
        }

    }
}
