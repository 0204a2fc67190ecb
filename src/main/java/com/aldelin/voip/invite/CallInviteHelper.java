/*
 * Changes the membership of an ongoing room call and sends the matching signalling messages
 * through VoipManagerCompat. Every method returns early when the call has no roomId. Each one then
 * updates the render controller and edits the shared CallMessageInfo.members list in place, so
 * later calls see the new membership. Inviting and re-calling each send two messages into the
 * room: first an invite built from the call's sender and the existing members, then a call-out
 * from the from-member that lists the targeted people apart from the others. Removal instead hands
 * the reduced list and the removed member to CallMessageSender.
 */
package com.aldelin.voip.invite;

import android.content.Context;

import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageBuilder;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;
import com.aldelin.appcloud.voip.sdk.bean.VoipUserStatusInfo;
import com.aldelin.appcloud.voip.sdk.invite.IInviteMemberProvider;
import com.aldelin.voip.CallRenderController;

import app.voip.CallMessageSender;

import java.util.ArrayList;

public final class CallInviteHelper {

    /**
     * 邀请入会
     *
     * @param messageInfo    当前呼叫消息结构体
     * @param renderControl  视频呼叫渲染控制器
     */
    public static void inviteMembers(Context context, CallMessageInfo messageInfo, CallRenderController renderControl) {
        // Without a room id there is nothing to join, so the picker is not even opened.
        if (messageInfo.roomId == null) {
            return;
        }

        // When no provider is set, the method does nothing.
        IInviteMemberProvider inviteProvider = VoipManagerCompat.getInstance().getInviteMemberProvider();

        if (inviteProvider != null) {
            // The picker receives the current members, and the work below runs whenever the
            // provider invokes the callback with its picks.
            inviteProvider.requestInviteMember(context, messageInfo.members, (list) -> {
                if (list == null || list.isEmpty()) {
                    return;
                }

                // The two lists are filled in step, so position i in each refers to the same new
                // person.
                ArrayList<VoipUserStatusInfo> infoList = new ArrayList<>();
                ArrayList<CallMessageInfo.Member> inviteMembers = new ArrayList<>();

                // Nulls and people already in the call are dropped. If every pick is filtered out,
                // nothing below is done and no message goes out.
                for (CallMessageInfo.Member inviteItem : list) {
                    // 忽略空值或已经在会议中的用户
                    if (inviteItem == null || messageInfo.members.contains(inviteItem)) {
                        continue;
                    }

                    // Each newcomer's status records whether the local user is the caller, and
                    // starts with microphone and video enabled.
                    VoipUserStatusInfo statusInfo = new VoipUserStatusInfo(
                            messageInfo.getCurrentUserIsCaller(), inviteItem.name, inviteItem.uid, inviteItem.orgFullName
                    );

                    statusInfo.enableMicphone = true;
                    statusInfo.enableVideo = true;

                    inviteMembers.add(inviteItem);
                    infoList.add(statusInfo);
                }

                if (inviteMembers.isEmpty()) {
                    return;
                }

                // Tiles for the newcomers are added before any message is sent.
                renderControl.addUsers(infoList);

                // 邀请新用户加入通话房间
                CallMessageInfo newMessageInfo = CallMessageBuilder.createInviteMessage(
                        messageInfo.from, messageInfo.members, inviteMembers);
                // The room id is copied from the current call so the invite targets the same room.
                newMessageInfo.roomId = messageInfo.roomId;
                VoipManagerCompat.getInstance().inviteConnectRoom(newMessageInfo);

                // 将新用户加入成员列表，并发送呼出消息
                messageInfo.members.addAll(inviteMembers);

                // The snapshot is taken after addAll, so it holds old and new members. The
                // from-member is then removed. Example: members [A(from), B] with C picked gives
                // inviteMembers [C] and existsMembers [B, C].
                ArrayList<CallMessageInfo.Member> existsMembers = new ArrayList<>(messageInfo.members);

                CallMessageInfo.Member fromUser = messageInfo.getFromMember();
                existsMembers.remove(fromUser);

                newMessageInfo = CallMessageBuilder.createCallOutMessage(fromUser,
                        inviteMembers, existsMembers);
                newMessageInfo.roomId = messageInfo.roomId;
                // The second message is the call-out, sent into the same room.
                VoipManagerCompat.getInstance().inviteConnectRoom(newMessageInfo);
            });
        }
    }

    /**
     * 视频呼叫中踢人
     *
     * @param statusInfo     被踢用户状态
     * @param callMessage    当前呼叫消息结构体
     * @param renderControl  视频呼叫渲染控制器
     */
    public static void removeMember(VoipUserStatusInfo statusInfo, CallMessageInfo callMessage,
                                    CallRenderController renderControl) {
        // Nothing is removed when there is no room or no status.
        if (callMessage.roomId == null || statusInfo == null) {
            return;
        }

        // 移除渲染
        renderControl.removeUser(statusInfo.userId);
        // 根据用户 ID 从现有列表移除用户
        CallMessageInfo.Member removeMember = null;

        // Members are matched by uid. The loop breaks right after the removal, so iteration never
        // continues over the changed list. Only the first match is removed.
        for (CallMessageInfo.Member member : callMessage.members) {
            if (member.uid.equals(statusInfo.userId)) {
                callMessage.members.remove(member);
                removeMember = member;
                break;
            }
        }

        // An unknown uid has already lost its tile, but no member event is sent.
        if (removeMember == null) {
            return;
        }
        // The event carries the remaining members and the removed one.
        CallMessageSender.dispatchMemberEvent(
                callMessage.members, callMessage.roomId,
                removeMember
        );
    }

    /**
     * 视频呼叫中用户拒绝
     *
     * @param statusInfo     拒绝该用户的状态
     * @param callMessage    当前呼叫消息结构体
     * @param renderControl  视频呼叫渲染控制器
     */
    public static void handleMemberRefused(VoipUserStatusInfo statusInfo,
                                           CallMessageInfo callMessage,
                                           CallRenderController renderControl) {
        // Nothing is re-called when there is no room or no status.
        if (callMessage.roomId == null || statusInfo == null) {
            return;
        }

        // 设置为等待用户加入状态
        renderControl.setUserUiState(statusInfo.userId, VoipUserStatusInfo.UIState.STATE_WAIT);

        CallMessageInfo.Member refuseMember = null;

        // 清除拒绝和忙碌标识
        for (CallMessageInfo.Member callMember : callMessage.members) {
            // The flags are cleared on the shared member object itself, so the call's own list
            // sees this person as pending again.
            if (callMember.uid.equals(statusInfo.userId)) {
                callMember.isBusy = false;
                callMember.isRefuse = false;
                refuseMember = callMember;
                break;
            }
        }

        // An unknown uid leaves the tile in the wait state but sends nothing.
        if (refuseMember == null) {
            return;
        }

        ArrayList<CallMessageInfo.Member> singleMemberList = new ArrayList<>();
        singleMemberList.add(refuseMember);

        // Example: members [A(from), B, C] with B refusing gives singleMemberList [B] and
        // existsMemberList [A, C] for the invite.
        ArrayList<CallMessageInfo.Member> existsMemberList = new ArrayList<>(callMessage.members);
        existsMemberList.remove(refuseMember);

        // 重新呼叫该用户
        CallMessageInfo inviteMessage = CallMessageBuilder.createInviteMessage(
                callMessage.from, existsMemberList, singleMemberList
        );
        inviteMessage.roomId = callMessage.roomId;
        VoipManagerCompat.getInstance().inviteConnectRoom(inviteMessage);

        // 发送消息给该用户，让其连接房间
        // 获取其它人
        existsMemberList.clear();
        // The lists are reused for the call-out. In the example, existsMemberList becomes [B], and
        // singleMemberList becomes all members minus the from-member, [B, C].
        existsMemberList.add(refuseMember);
        singleMemberList.clear();
        singleMemberList.addAll(callMessage.members);

        CallMessageInfo.Member fromUser = callMessage.getFromMember();
        singleMemberList.remove(fromUser);

        CallMessageInfo callOutMessage = CallMessageBuilder.createCallOutMessage(fromUser,
                existsMemberList, singleMemberList);
        callOutMessage.roomId = callMessage.roomId;
        VoipManagerCompat.getInstance().inviteConnectRoom(callOutMessage);
    }
}
