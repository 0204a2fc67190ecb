/*
 * Builds outgoing call and invite messages. initCallMessage fills the sender fields; then each
 * factory sets the type, builds the recipient id list from receivers with the caller's own id
 * removed, and copies in the member list.
 */
package com.aldelin.appcloud.voip.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频呼叫消息创建器
 */
public class CallMessageBuilder {
    public static CallMessageInfo createCallOutMessage(CallMessageInfo.Member caller, List<CallMessageInfo.Member> receivers) {
        // Uses receivers as the member list too. For example, caller A with receivers [A, B] gives
        // to [B] and members [A, A, B], because the caller is prepended without removing
        // duplicates.
        return createCallOutMessage(caller, receivers, receivers);
    }

    public static CallMessageInfo createInviteMessage(String callerId, List<CallMessageInfo.Member> receivers, List<CallMessageInfo.Member> members) {
        CallMessageInfo msg = initCallMessage(callerId);
        msg.type = CallMessageInfo.CALL_MESSAGE_TYPE_INVITE;

        if (receivers != null) {
            // to stays null when receivers is null. callerId must be non-null, since equals is
            // called on it for every receiver.
            msg.to = new ArrayList<>();
            for (CallMessageInfo.Member uid : receivers) {
                if (callerId.equals(uid.uid)) {
                    continue;
                }
                msg.to.add(uid.uid);
            }
        }

        if (members != null) {
            // Unlike call-out messages, invites do not add the caller to members.
            msg.members.addAll(members);
        }

        return msg;
    }

    /**
     * Sets from and caller to the same id, and starts members as an empty list so the factories
     * can append without null checks.
     */
    private static CallMessageInfo initCallMessage(String from) {
        CallMessageInfo msgInfo = new CallMessageInfo();
        msgInfo.from = from;
        msgInfo.caller = from;
        msgInfo.members = new ArrayList<>();
        return msgInfo;
    }

    public static CallMessageInfo createCallOutMessage(CallMessageInfo.Member caller, List<CallMessageInfo.Member> receivers, List<CallMessageInfo.Member> members) {
        CallMessageInfo msg = initCallMessage(caller.uid);
        msg.type = CallMessageInfo.CALL_MESSAGE_TYPE_CALL;

        if (receivers != null) {
            msg.to = new ArrayList<>();
            for (CallMessageInfo.Member uid : receivers) {
                if (caller.uid.equals(uid.uid)) {
                    continue;
                }
                msg.to.add(uid.uid);
            }
        }

        if (members != null) {
            // The caller is added only when members is non-null; with null members the list stays
            // empty.
            msg.members.add(caller);
            msg.members.addAll(members);
        }

        return msg;
    }
}
