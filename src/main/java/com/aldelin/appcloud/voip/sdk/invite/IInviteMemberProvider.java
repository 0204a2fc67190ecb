/*
 * Lets the host app supply invite members: requestInviteMember gets a context and the current
 * member list, and reports a member list back through Callback.onSuccess, the only result path
 * defined here.
 */
package com.aldelin.appcloud.voip.sdk.invite;

import android.content.Context;

import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;

import java.util.List;

public interface IInviteMemberProvider {
    void requestInviteMember(Context context, List<CallMessageInfo.Member> memberList, Callback callback);

    interface Callback{
        void onSuccess(List<CallMessageInfo.Member> memberList);
    }
}
