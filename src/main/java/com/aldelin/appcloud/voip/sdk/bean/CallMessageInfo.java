/*
 * Serializable call-signalling message. type holds one of the CALL_MESSAGE_TYPE strings, from and
 * caller identify the sender, to lists recipient ids and members carries participant details. The
 * static isX helpers compare a type string with one constant, putting the constant on the left so
 * a null type yields false. The instance helpers find the local user by reading SdkConfig.account
 * on every call, so their answers change once that account is set or replaced.
 */
package com.aldelin.appcloud.voip.sdk.bean;

import com.aldelin.rtc.sdk.SdkConfig;
import com.aldelin.rtc.sdk.account.Account;

import java.io.Serializable;
import java.util.List;

public class CallMessageInfo implements Serializable {
    private static final long serialVersionUID = -7764742600257603911L;

    public String type; //call invite hangup

    public String from;

    /**
     *     发起邀请的人
     */
    public String caller;

    public List<String> to;

    public List<Member> members;

    public String membersStr;

    public String roomId;

    public static final int CALL_TYPE_MEETING_ROOM = 0;

    public static final int CALL_TYPE_SINGLE = 1;
    public static final String CALL_MESSAGE_TYPE_INVITE = "invite", CALL_MESSAGE_TYPE_CALL = "call",
            CALL_MESSAGE_TYPE_HANGUP = "hangup", //正在通话中挂断
            CALL_MESSAGE_TYPE_BUSY = "busyline",//推送被叫方忙线消息
            CALL_MESSAGE_TYPE_REFUSE = "refuse", //推送被叫方拒绝接听消息
            CALL_MESSAGE_TYPE_FINISH = "finish",//推送双方都同意时接通触发事件
            CALL_MESSAGE_TYPE_REMOVE = "remove";//推送被主持人挂断触发

    public static boolean isBusyCall(String type) {
        return CALL_MESSAGE_TYPE_BUSY.equals(type);
    }

    public static boolean isCall(String type) {
        return CALL_MESSAGE_TYPE_CALL.equals(type);
    }

    public static boolean isFinish(String type) {
        return CALL_MESSAGE_TYPE_FINISH.equals(type);
    }

    public static boolean isHangup(String type) {
        return CALL_MESSAGE_TYPE_HANGUP.equals(type);
    }

    public static boolean isInvite(String type) {
        return CALL_MESSAGE_TYPE_INVITE.equals(type);
    }

    public static boolean isRefuse(String type) {
        return CALL_MESSAGE_TYPE_REFUSE.equals(type);
    }

    public static boolean isRemove(String type) {
        return CALL_MESSAGE_TYPE_REMOVE.equals(type);
    }

    /**
     * Compares the account id with from, not with the caller field. Returns false when no account
     * is set.
     */
    public boolean getCurrentUserIsCaller() {
        Account account = SdkConfig.account;
        if (account != null) {
            return isCaller(account.getUserId());
        }
        return false;
    }

    /**
     * Returns the first member whose uid equals from, or null when from, members or a match is
     * missing. With duplicates such as the builder's [A, A, B], the first A wins.
     */
    public Member getFromMember() {
        if (members != null) {
            for (Member member : members) {
                if (from != null && from.equals(member.uid)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Matches the current account's id against each member uid. Returns null when there is no
     * account, id or match.
     */
    public Member getSelf() {
        if (members != null) {
            for (Member member : members) {
                if (SdkConfig.account != null && SdkConfig.account.getUserId() != null && SdkConfig.account.getUserId().equals(member.uid)) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Null-safe on id; a null from makes this false for any id.
     */
    public boolean isCaller(String id) {
        return id != null && id.equals(from);
    }

    public boolean isSelf(String id) {
        return id != null && SdkConfig.account != null && id.equals(SdkConfig.account.getUserId());
    }

    /**
     * One participant's details, including its own refuse and busy flags.
     */
    public static class Member implements Serializable {
        private static final long serialVersionUID = -5967750850382620535L;

        public String uid;
        public String name;
        public String orgFullName;
        public String avatarUrl;
        public boolean isRefuse;//是否拒绝接听
        public boolean isBusy;//是否处于占线状态

        public Member() {
        }

        public Member(String uid, String name) {
            this.uid = uid;
            this.name = name;
        }

        public Member(String uid, String name, String orgFullName) {
            this.uid = uid;
            this.name = name;
            this.orgFullName = orgFullName;
        }

        public Member(String uid, String name, String orgFullName, String avatarUrl) {
            this.uid = uid;
            this.name = name;
            this.orgFullName = orgFullName;
            this.avatarUrl = avatarUrl;
        }

        /**
         * Equality and hash use only uid, so two entries with the same uid but different names or
         * flags are equal, and two null uids are equal. The exact class check means no subclass
         * instance ever equals a Member.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || Member.class != object.getClass()) {
                return false;
            }
            Member member = (Member) object;
            return uid != null ? uid.equals(member.uid) : member.uid == null;
        }

        @Override
        public int hashCode() {
            return uid != null ? uid.hashCode() : 0;
        }
    }
}
