/*
 * Builds call signalling messages and posts them as JSON over HTTP to the push service's send URL.
 * sendCallMessage sends a full call invitation, Base64 encoded, to the listed recipients, and adds
 * a tappable notice when a push activity is configured. notifyMemberRemoved and notifyRoomEvent
 * build small key-value payloads, which sendRoomMessage sends to every room member except the
 * current user. Each send runs on a worker thread through ThreadUtil and its response is only
 * logged, so callers get no result and a failure leaves only a stack trace.
 */
package app.voip;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.appcloud.voip.sdk.VoipConfig;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.FinLog;
import com.aldelin.juguang.msgpush.sdk.MsgPushManager;
import com.aldelin.juguang.msgpush.sdk.bean.MessageInfo;
import com.aldelin.juguang.msgpush.sdk.util.ThreadUtil;
import com.aldelin.messagecenter.api.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessageHelper {

    public static void sendCallMessage(CallMessageInfo messageInfo) {
        // The do-while(false) block lets each failed check break out, so invalid input is dropped
        // silently and nothing is sent.
        do {
            if (messageInfo == null) {
                break;
            }
            if (TextUtils.isEmpty(messageInfo.roomId)) {
                break;
            }
            if (messageInfo.from == null || messageInfo.from.isEmpty()) {
                break;
            }
            if (messageInfo.members == null || messageInfo.members.isEmpty()) {
                break;
            }
            if (messageInfo.to == null || messageInfo.to.isEmpty()) {
                break;
            }
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(messageInfo);
            // Base64.DEFAULT inserts line breaks into longer output, so the content field may
            // contain newlines.
            json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            MessageInfo message = new MessageInfo();
            fillNotice(message, messageInfo);
            // Only the to list becomes the recipients; members is checked for emptiness but is not
            // used for addressing.
            String[] client = messageInfo.to.toArray(new String[0]);
            message.setMessageType("message");
            message.setTargetClientId(client);
            message.setMsgId(UUID.randomUUID().toString());
            message.setMessageTitle("call");
            message.setMessageContent(json);
            message.setAccessKey(VoipManagerCompat.getInstance().getVoipConfig().getAccessKey());
            // Posting runs off the calling thread because postMessage performs blocking network
            // I/O, which Android forbids on the main thread.
            ThreadUtil.executThread(() -> {
                try {
                    Result res = postMessage(MsgPushManager.getInstance().getMsgConfig().getSendUrl(), message);
                    FinLog.d("MessageHelper","Result=" + res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } while (false);
    }

    private static void fillNotice(MessageInfo msg, CallMessageInfo messageInfo) {
        do {
            VoipConfig voipConfig = VoipManagerCompat.getInstance().getVoipConfig();
            // Without a configured push activity, the message goes out with no notice fields.
            if (voipConfig.getPushActivity() == null) {
                break;
            }
            // When there is no sender member, the name at the start of the title is left blank.
            String content = messageInfo.getFromMember() == null ? "" : messageInfo.getFromMember().name;
            msg.setNoticeTitle(String.format("%s 邀请您进行[%s]", content, "视频通话"));
            msg.setNoticeContent("点击进入");
            Map<String, Object> map = new HashMap<>(8);
            try {
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(messageInfo);
                JSONObject object = new JSONObject(json);
                // The call info is embedded as a nested JSON object under callData, not as a
                // string; if parsing fails, the extra value ends up as an empty object, "{}".
                map.put("callData", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject extraObj = new JSONObject(map);
            msg.setExtraValue(extraObj.toString());
            // The intent string is the app package and the push activity's class name joined by a
            // slash.
            String intent = String.format("%s/%s",VoipManagerCompat.getInstance().getContext().getPackageName(),voipConfig.getPushActivity().getName());
            msg.setIntent(intent);
        } while (false);

    }

    public static void notifyMemberRemoved(List<CallMessageInfo.Member> members, String roomId, CallMessageInfo.Member target) {
        do {
            if (target == null) {
                break;
            }
            if (TextUtils.isEmpty(target.uid)) {
                break;
            }
            // The payload records who removed whom: from is the current user id and removeId is
            // the removed member's uid.
            HashMap<String, Object> map = new HashMap<>(8);
            map.put("type", "remove");
            map.put("from", VoipManagerCompat.getInstance().getUserId());
            map.put("removeId", target.uid);
            map.put("roomId", roomId);
            sendRoomMessage(members, roomId, map);
        } while (false);
    }

    public static void notifyRoomEvent(List<CallMessageInfo.Member> members, String roomId, String type) {
        // Unlike notifyMemberRemoved, this method does no checks of its own; sendRoomMessage
        // rejects an empty members list or roomId.
        HashMap<String, Object> map = new HashMap<>(8);
        map.put("type", type);
        map.put("from", VoipManagerCompat.getInstance().getUserId());
        map.put("roomId", roomId);
        sendRoomMessage(members, roomId, map);
    }


    public static void sendRoomMessage(List<CallMessageInfo.Member> members, String roomId, HashMap<String, Object> data) {
        do {
            VoipConfig voipConfig = VoipManagerCompat.getInstance().getVoipConfig();
            if (voipConfig == null) {
                break;
            }
            if (voipConfig.getUserInfo() == null) {
                break;
            }
            if (TextUtils.isEmpty(voipConfig.getUserInfo().id)) {
                break;
            }
            if (members == null || members.isEmpty()) {
                break;
            }
            if (TextUtils.isEmpty(roomId)) {
                break;
            }
            if (data == null || data.isEmpty()) {
                break;
            }
            // The map is serialized with org.json and then Base64 encoded, like the invitation
            // content.
            JSONObject object = new JSONObject(data);
            String content = object.toString();
            content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
            MessageInfo messageInfo = new MessageInfo();
            ArrayList<String> clientArray = new ArrayList<>();
            for (CallMessageInfo.Member member : members) {
                // The current user is skipped so the sender never messages itself; if every member
                // is the current user, the request still goes out with no targets.
                String uid = voipConfig.getUserInfo().id;
                if (uid.equals(member.uid)) {
                    continue;
                }
                clientArray.add(member.uid);
            }
            String[] clients = clientArray.toArray(new String[0]);
            messageInfo.setMessageType("message");
            messageInfo.setTargetClientId(clients);
            messageInfo.setMsgId(UUID.randomUUID().toString());
            // Room events use the title "1", while invitations use "call".
            messageInfo.setMessageTitle("1");
            messageInfo.setMessageContent(content);
            messageInfo.setAccessKey(VoipManagerCompat.getInstance().getVoipConfig().getAccessKey());
            ThreadUtil.executThread(() -> {
                try {
                    Result res = postMessage(MsgPushManager.getInstance().getMsgConfig().getSendUrl(), messageInfo);
                    FinLog.d("MessageHelper","Result=" + res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } while (false);
    }

    public static Result postMessage(String apiUrl, MessageInfo message) {
        Gson gson = new Gson();
        String json = gson.toJson(message);
        // Returns null whenever the HTTP request fails or the status is not 200.
        Result result = JsonHttpClient.postJson(apiUrl, json);
        return result;
    }
}
