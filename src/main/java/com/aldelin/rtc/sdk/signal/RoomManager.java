package com.aldelin.rtc.sdk.signal;

import android.os.Handler;

import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.api.RoomApi;
import com.aldelin.rtc.sdk.signal.protocol.MessageHandler;
import com.aldelin.rtc.sdk.signal.protocol.Room;
import com.aldelin.rtc.sdk.signal.protocol.SignalType;

import d.a.a.b;
import d.a.a.d_2;
import d.a.a.e_2;

import g.c0;
import g.f_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoomManager extends MessageHandler<Room> {

    private RoomApi roomApi;
    protected HashMap<String, Room> rooms = new HashMap<>();

    public RoomManager(Handler handler) {
        super(handler);
    }

    private void sendJoin(Room room){
        e_2 message = new e_2();
        try {
            message.put("roomId",room.getRoomId());
            message.put("from", SdkConfig.account.getUid());
            message.put("displayName", SdkConfig.account.getDisplayName());
            message.put("invites", room.getSubscriptionIds());
            signaling.send(SignalType.Join,message);
        } catch (d_2 ex) {
            ex.printStackTrace();
        }
    }

    private void sendLeave(Room room){
        e_2 message = new e_2();
        try {
            message.put("roomId", room.getRoomId());
            message.put("from",room.getSessionId());
        } catch (d_2 ex) {
            ex.printStackTrace();
        }
        signaling.send(SignalType.Leave,message);
    }

    public void requestRoom(String uid, RoomCallback<Room> roomCallback){
        if(roomApi == null){
            roomApi = new RoomApi();
        }
        roomApi.createRoom(uid, uid, new f_2() {
            @Override
            public void onFailure(g.e_2 call, IOException e) {
                String msg = ""+ e.getMessage();
                if(roomCallback != null)
                    roomCallback.onException(e);
            }

            @Override
            public void onResponse(g.e_2 call,
                                   c0 response)
                    throws IOException {
                try {
                    if(response.t()) {
                        e_2 json = d.a.a.a.b(response.e().i());
                        int code = json.d("code");
                        String msg = json.h("msg");
                        if( code == 200){
                            json = json.g("data");
                            String roomId = json.h("roomId");
                            Room room = new Room(roomId);
                            room.setSessionId(uid);
                            room.onEvent(uid + "-" + room.getRoomId());
                            room.setUserId(uid);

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

    public void leaveRoom(Room room){
        rooms.remove(room.getRoomId());
        sendLeave(room);
    }

    public void setRoom(Room room){
        rooms.put(room.getRoomId(), room);
        sendJoin(room);
    }


    @Override
    public void handleMessage(SignalType type, e_2 message) {
        switch (type) {
            case Joined: {
                try {
                    String roomId = message.h("roomId");
                    String from = message.h("from");
                    int code = message.e("code");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    if(!from.equals(room.getSessionId())) return;
                    MessageHandler.SessionCallback sessionCallback = room.getSessionEventListener();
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
                        e_2 roomInfo = message.g("roomInfo");
                        if(roomInfo != null && roomInfo.containsKey("members")) {
                            b members1 = roomInfo.f("members");
                            for (int i = 0; i < members1.size(); i++){
                                try {
                                    String temp = members1.b(i).h("uid");
                                    if(temp.equals(room.getSessionId())
                                            || temp.equals(room.getSessionId())) {
                                        continue;
                                    }
                                    Room.Member candidate = new Room.Member.MemberParser().parse(members1.b(i));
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
                            room.getMemberListener().onMemberList(members);
                        });
                    }
                } catch (d_2 ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case Left: {
                try {
                    String roomId = message.h("roomId");
                    Room room = rooms.get(roomId);
                    if (room != null) {
                        room.setStreamStopping(true);
                        if(room.getSessionEventListener() != null){
                            post(() -> room.getSessionEventListener().onSessionClosed(room));
                        }
                    }
                } catch (d_2 ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case RoomJoin: {
                try {
                    String roomId = message.h("roomId");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    if( room.getMemberListener() != null){
                        e_2 memberInfo = message.g("member");
                        String id = memberInfo.h("uid");
                        if(!id.equals(room.getSessionId())){
                            Room.Member member = new Room.Member.MemberParser().parse(memberInfo);
                            post(() -> room.getMemberListener().onMemberJoin(member));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case RoomLeave:{
                try {
                    String roomId = message.h("roomId");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    if(room.getMemberListener() != null){
                        e_2 memberInfo = message.g("member");
                        String id = memberInfo.h("uid");
                        if(!id.equals(room.getSessionId())) {
                            Room.Member member = new Room.Member.MemberParser().parse(memberInfo);
                            post(() -> room.getMemberListener().onMemberLeave(member));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
            case RoomUpdate: {
                String roomId = message.h("roomId");
                Room room = rooms.get(roomId);
                if (room == null) return;
                if(room.getMemberListener() != null){
                    e_2 roomInfo = message.g("roomInfo");
                    e_2 memberInfo = message.g("member");
                    String uid = memberInfo.h("uid");
                    Room.Member member = new Room.Member.MemberParser().parse(memberInfo);
                    if(roomInfo != null && roomInfo.containsKey("members")){
                        List<Room.Member> members = new ArrayList<>();
                        b members1 = roomInfo.f("members");
                        for (int i = 0; i < members1.size(); i++){
                            try {
                                String temp = members1.b(i).h("uid");
                                if(temp.equals(room.getSessionId())) {
                                    continue;
                                }
                                Room.Member candidate = new Room.Member.MemberParser().parse(members1.b(i));
                                if(candidate.connectionState > 0) {
                                    members.add(candidate);
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                        post(() -> room.getMemberListener().onMemberUpdate(member, members));
                    }
                }
                break;
            }
            case RoomControl:{
                try {
                    String roomId = message.h("roomId");
                    Room room = rooms.get(roomId);
                    if (room == null) return;
                    MessageHandler.SessionCallback sessionCallback = room.getSessionEventListener();
                    if( sessionCallback != null){
                        e_2 member = message.g("member");
                        String id = member.h("uid");
                        e_2 control = member.g("control");
                        boolean kick = control.c("kick");
                        boolean disableVideo = control.c("videoDisable");
                        boolean disableAudio = control.c("audioDisable");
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


    public void updatePublishState(Room room,
                                   boolean publishing,
                                   boolean audioEnabled,
                                   boolean videoEnabled,
                                   String streamUrl){
        e_2 message = new e_2();
        try {
            message.put("roomId",room.getRoomId());
            message.put("from", room.getSessionId());
            message.put("publishing", publishing);
            message.put("streamUrl",streamUrl);

            e_2 publishState = new e_2();
            publishState.put("publishing", publishing);
            publishState.put("audioState", audioEnabled);
            publishState.put("videoState", videoEnabled);

            message.put("publishState",publishState);
        } catch (d_2 ex) {
            ex.printStackTrace();
        }
        signaling.send(SignalType.RoomUpdate,message);
    }

    public void sendControl(Room room,MemberControl control, String[] toIds){
        e_2 message = new e_2();
        try {
            message.put("roomId",room.getRoomId());
            message.put("masterSecret", room.getUserId());
            e_2 controlState = new e_2();
            controlState.put("kick", control.kick);
            controlState.put("videoDisable", control.videoDisabled);
            controlState.put("audioDisable", control.audioDisabled);
            message.put("control", controlState);
            message.put("memberIds",toIds);
        } catch (d_2 ex) {
            ex.printStackTrace();
        }
        signaling.send(SignalType.RoomControl,message);
    }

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

    public interface RoomCallback<T>{
        void onSuccess(T t);
        void onException(Throwable e);
        void onError(int code, String msg);
    }
}
