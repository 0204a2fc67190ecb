/*
 * Tracks the rooms this client has joined and turns room-related signaling into listener
 * callbacks. Outgoing requests (join, leave, publish state, member control) go through the
 * inherited signaling sender, while room creation goes over HTTP through RoomApi. Incoming
 * messages reach handleMessage, which finds the room by roomId in the rooms map, drops messages
 * for unknown rooms and hands each listener call to the inherited post instead of calling it
 * directly. A room therefore only receives events between setRoom and leaveRoom.
 */
package com.aldelin.rtc.sdk.signal;

import android.os.Handler;

import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.api.RoomApi;
import com.aldelin.rtc.sdk.signal.protocol.MessageHandler;
import com.aldelin.rtc.sdk.signal.protocol.Room;
import com.aldelin.rtc.sdk.signal.protocol.SignalType;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomManager extends MessageHandler<Room> {

    /**
     * Created on the first requestRoom call, at which point it copies the server settings.
     */
    private RoomApi roomApi;
    /**
     * Rooms keyed by roomId, one entry per id, so registering a second room with the same id
     * replaces the first.
     */
    protected HashMap<String, Room> rooms = new HashMap<>();

    public RoomManager(Handler handler) {
        super(handler);
    }

    /**
     * The invites list comes from the room's subscription ids, and the message is sent only if
     * building it did not throw.
     */
    private void sendJoin(Room room){
        JSONObject message = new JSONObject();
        try {
            message.put("roomId",room.getRoomId());
            message.put("from", SdkConfig.account.getUid());
            message.put("displayName", SdkConfig.account.getDisplayName());
            message.put("invites", room.getSubscriptionIds());
            signaling.send(SignalType.Join,message);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike sendJoin, this sends the Leave message even if filling it in failed, so the server
     * still gets whatever fields were set.
     */
    private void sendLeave(Room room){
        JSONObject message = new JSONObject();
        try {
            message.put("roomId", room.getRoomId());
            message.put("from",room.getSessionId());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        signaling.send(SignalType.Leave,message);
    }

    /**
     * The uid is passed both as the user id and as the secret. A transport failure goes to
     * onException, and an HTTP success whose body code is 200 builds a Room. Any other body code
     * goes to onError with the server's code and msg, while a non-success HTTP status or any
     * exception while parsing goes to onError with code 500.
     */
    public void requestRoom(String uid, RoomCallback<Room> roomCallback){
        if(roomApi == null){
            roomApi = new RoomApi();
        }
        roomApi.createRoom(uid, uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(roomCallback != null)
                    roomCallback.onException(e);
            }

            @Override
            public void onResponse(Call call,
                                   Response response)
                    throws IOException {
                try {
                    if(response.isSuccessful()) {
                        // The body is read only once, here; a missing body or text that is not
                        // JSON lands in the catch below.
                        JSONObject json = JSON.parseObject(response.body().string());
                        int code = json.getIntValue("code");
                        String msg = json.getString("msg");
                        if( code == 200){
                            json = json.getJSONObject("data");
                            String roomId = json.getString("roomId");
                            // The room fields mirror RtcClient.newRoom, plus the user id that
                            // sendControl later sends as masterSecret; uid "u1" and roomId "r9"
                            // give the event name "u1-r9".
                            Room room = new Room(roomId);
                            room.setSessionId(uid);
                            room.onEvent(uid + "-" + room.getRoomId());
                            room.setUserId(uid);

                            // An exception thrown by the caller's onSuccess is also caught below
                            // and reported through onError.
                            if(roomCallback != null) roomCallback.onSuccess(room);
                        }else {
                            if(roomCallback != null) roomCallback.onError(code,msg);
                        }
                    }else {
                        if(roomCallback != null) roomCallback.onError(500,"");
                    }
                }catch (Exception ex){
                    if(roomCallback != null) roomCallback.onError(500,"");
                }
            }
        });

    }

    /**
     * The room is removed first, so events arriving after the Leave request are ignored for it.
     */
    public void leaveRoom(Room room){
        rooms.remove(room.getRoomId());
        sendLeave(room);
    }

    /**
     * The room is registered before Join is sent, so the Joined reply can find it.
     */
    public void setRoom(Room room){
        rooms.put(room.getRoomId(), room);
        sendJoin(room);
    }


    @Override
    public void handleMessage(SignalType type, JSONObject message) {
        switch (type) {
            case Joined: {
                try {
                    String roomId = message.getString("roomId");
                    String from = message.getString("from");
                    int code = message.getInteger("code");
                    Room room = rooms.get(roomId);
                    // A reply is accepted only for a known room whose session id matches the from
                    // field; replies for other sessions are ignored.
                    if (room == null) return;
                    if(!from.equals(room.getSessionId())) return;
                    MessageHandler.SessionCallback sessionCallback = room.getSessionEventListener();
                    // Any code other than 200 reports failure and skips the member list.
                    if(code != 200){
                        if(sessionCallback != null)
                            post(() -> sessionCallback.onSessionFailed(room, ""));
                        return;
                    }else {
                        if(sessionCallback != null)
                            post(() -> sessionCallback.onSessionStarted(room));
                    }
                    if(room.getMemberListener() != null){
                        List<Room.Member> members = new ArrayList<>();
                        JSONObject roomInfo = message.getJSONObject("roomInfo");
                        if(roomInfo != null && roomInfo.containsKey("members")) {
                            JSONArray memberArray = roomInfo.getJSONArray("members");
                            // Each entry is parsed on its own, so a malformed entry is printed and
                            // skipped; the local session and members whose connectionState is zero
                            // or less are left out.
                            for (int i = 0; i < memberArray.size(); i++){
                                try {
                                    String temp = memberArray.getJSONObject(i).getString("uid");
                                    if(temp.equals(room.getSessionId())
                                            || temp.equals(room.getSessionId())) {
                                        continue;
                                    }
                                    Room.Member candidate = new Room.Member.MemberParser().parse(memberArray.getJSONObject(i));
                                    if(candidate.connectionState > 0) {
                                        members.add(candidate);
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // The member list is reported even when the room info carries none
                        post(() -> {
                            room.getMemberListener().onMembersUpdated(members);
                        });
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            // The room stays in the map; only its stopping flag is set, and the session listener
            // is told that the session closed.
            case Left: {
                try {
                    String roomId = message.getString("roomId");
                    Room room = rooms.get(roomId);
                    if (room != null) {
                        room.setStreamStopping(true);
                        if(room.getSessionEventListener() != null){
                            post(() -> room.getSessionEventListener().onSessionClosed(room));
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case RoomJoin: {
                try {
                    String roomId = message.getString("roomId");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    if( room.getMemberListener() != null){
                        JSONObject memberInfo = message.getJSONObject("member");
                        String id = memberInfo.getString("uid");
                        // Join and leave notices about the local session itself are not passed on.
                        if(!id.equals(room.getSessionId())){
                            Room.Member member = new Room.Member.MemberParser().parse(memberInfo);
                            post(() -> room.getMemberListener().onMemberJoined(member));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case RoomLeave:{
                try {
                    String roomId = message.getString("roomId");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    if(room.getMemberListener() != null){
                        JSONObject memberInfo = message.getJSONObject("member");
                        String id = memberInfo.getString("uid");
                        if(!id.equals(room.getSessionId())) {
                            Room.Member member = new Room.Member.MemberParser().parse(memberInfo);
                            post(() -> room.getMemberListener().onMemberLeft(member));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case RoomUpdate: {
                String roomId = message.getString("roomId");
                Room room = rooms.get(roomId);
                if (room == null) return;
                // The listener is called only when roomInfo carries a members array. It receives
                // the changed member, which may be the local session, and the member list filtered
                // the same way as in Joined.
                if(room.getMemberListener() != null){
                    JSONObject roomInfo = message.getJSONObject("roomInfo");
                    JSONObject memberInfo = message.getJSONObject("member");
                    String uid = memberInfo.getString("uid");
                    Room.Member member = new Room.Member.MemberParser().parse(memberInfo);
                    if(roomInfo != null && roomInfo.containsKey("members")){
                        List<Room.Member> members = new ArrayList<>();
                        JSONArray memberArray = roomInfo.getJSONArray("members");
                        for (int i = 0; i < memberArray.size(); i++){
                            try {
                                String temp = memberArray.getJSONObject(i).getString("uid");
                                if(temp.equals(room.getSessionId())) {
                                    continue;
                                }
                                Room.Member candidate = new Room.Member.MemberParser().parse(memberArray.getJSONObject(i));
                                if(candidate.connectionState > 0) {
                                    members.add(candidate);
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        post(() -> room.getMemberListener().onMemberStateChanged(member, members));
                    }
                }
                break;
            }
            case RoomControl:{
                try {
                    String roomId = message.getString("roomId");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    MessageHandler.SessionCallback sessionCallback = room.getSessionEventListener();
                    if( sessionCallback != null){
                        JSONObject member = message.getJSONObject("member");
                        String id = member.getString("uid");
                        JSONObject control = member.getJSONObject("control");
                        // Flags that are absent read as false.
                        boolean kick = control.getBooleanValue("kick");
                        boolean disableVideo = control.getBooleanValue("videoDisable");
                        boolean disableAudio = control.getBooleanValue("audioDisable");
                        // Controls aimed at other members are ignored. A kick closes the session
                        // and overrides the disable flags; otherwise the flags go to
                        // onStreamStateChanged with audio first, then video.
                        if(id.equals(room.getSessionId())){
                            if(kick){
                                post(() -> sessionCallback.onSessionClosed(room));
                            }
                            else {
                                post(() ->
                                        sessionCallback.onStreamStateChanged(
                                                disableAudio,disableVideo
                                        ));
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Lists the six message types this handler acts on; handleMessage ignores any other type
     * through its default branch.
     */
    @Override
    public SignalType[] getSupportedTypes() {
        return new SignalType[]{
                SignalType.Joined,
                SignalType.Left,
                SignalType.RoomJoin,
                SignalType.RoomLeave,
                SignalType.RoomUpdate,
                SignalType.RoomControl
        };
    }


    /**
     * publishing is sent twice: once at the top level and once inside publishState, next to the
     * audio and video flags.
     */
    public void updatePublishState(Room room,
                                   boolean publishing,
                                   boolean audioEnabled,
                                   boolean videoEnabled,
                                   String streamUrl){
        JSONObject message = new JSONObject();
        try {
            message.put("roomId",room.getRoomId());
            message.put("from", room.getSessionId());
            message.put("publishing", publishing);
            message.put("streamUrl",streamUrl);

            JSONObject publishState = new JSONObject();
            publishState.put("publishing", publishing);
            publishState.put("audioState", audioEnabled);
            publishState.put("videoState", videoEnabled);

            message.put("publishState",publishState);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        signaling.send(SignalType.RoomUpdate,message);
    }

    /**
     * The room's user id is sent as masterSecret, which for rooms from requestRoom is the creating
     * uid; toIds goes out as the memberIds array.
     */
    public void sendControl(Room room,MemberControl control, String[] toIds){
        JSONObject message = new JSONObject();
        try {
            message.put("roomId",room.getRoomId());
            message.put("masterSecret", room.getUserId());
            JSONObject controlState = new JSONObject();
            controlState.put("kick", control.kick);
            controlState.put("videoDisable", control.videoDisabled);
            controlState.put("audioDisable", control.audioDisabled);
            message.put("control", controlState);
            message.put("memberIds",toIds);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        signaling.send(SignalType.RoomControl,message);
    }

    /**
     * An immutable set of flags for sendControl; the constructor takes video, audio and kick in
     * that order, which is not the order of the wire keys.
     */
    public static class MemberControl {
        final boolean videoDisabled;
        final boolean audioDisabled;
        final boolean kick;

        public MemberControl(boolean videoDisabled, boolean audioDisabled, boolean kick) {
            this.videoDisabled = videoDisabled;
            this.audioDisabled = audioDisabled;
            this.kick = kick;
        }
    }

    /**
     * Outcomes of a room request: a result, a transport exception, or an error carrying a code and
     * a message.
     */
    public interface RoomCallback<T>{
        void onSuccess(T t);
        void onException(Throwable e);
        void onError(int code, String msg);
    }
}
