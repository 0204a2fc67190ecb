/*
 * Gate for room and member events: they are passed to CallMessageHelper only when a VoIP config
 * exists and has the new message push enabled; otherwise they are dropped and nothing else
 * delivers them.
 */
package app.voip;

import com.aldelin.appcloud.voip.sdk.VoipConfig;
import com.aldelin.appcloud.voip.sdk.VoipManagerCompat;
import com.aldelin.appcloud.voip.sdk.bean.CallMessageInfo;

import java.util.List;

public class CallMessageSender {

    public static void dispatchRoomEvent(List<CallMessageInfo.Member> members, String roomId, String type) {
        do {
            VoipConfig voipConfig = VoipManagerCompat.getInstance().getVoipConfig();
            if (voipConfig == null) {
                break;
            }

            if (voipConfig.isUseNewMsgPush()) {
                CallMessageHelper.notifyRoomEvent(members, roomId, type);
            }
        } while (false);
    }

    /**
     * This path only produces removal notices, and target is forwarded as the removed member.
     */
    public static void dispatchMemberEvent(List<CallMessageInfo.Member> members, String roomId, CallMessageInfo.Member target) {
        do {
            VoipConfig voipConfig = VoipManagerCompat.getInstance().getVoipConfig();
            if (voipConfig == null) {
                break;
            }
            if (voipConfig.isUseNewMsgPush()) {
                CallMessageHelper.notifyMemberRemoved(members, roomId, target);
            }
        } while (false);
    }
}
