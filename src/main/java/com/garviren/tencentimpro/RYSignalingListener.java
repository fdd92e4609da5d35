/*
 * Passes IM signaling invitation callbacks to JS with renamed keys: inviteID becomes inviteId and
 * groupID becomes groupId. Lists and the free-form data string go into the JSON as received. No
 * RYIMDataModel conversion is needed because every argument is already a string or a list of
 * strings.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMSignalingListener;

import java.util.List;

// 信令监听: 收到邀请, 被邀请者接受/拒绝, 邀请取消, 邀请超时
public class RYSignalingListener extends RYListenerBase {
    private final V2TIMSignalingListener listener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            // data is the inviter's attached string, forwarded without parsing; JS must decode any
            // JSON inside it itself.
            emit("onReceiveNewInvitation", "inviteId", inviteID, "inviter", inviter, "groupId", groupID,
                    "inviteeList", inviteeList, "data", data);
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            emit("onInviteeAccepted", "inviteId", inviteID, "invitee", invitee, "data", data);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            emit("onInviteeRejected", "inviteId", inviteID, "invitee", invitee, "data", data);
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            emit("onInvitationCancelled", "inviteId", inviteID, "inviter", inviter, "data", data);
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            emit("onInvitationTimeout", "inviteId", inviteID, "inviteeList", inviteeList);
        }
    };

    public V2TIMSignalingListener getListener() {
        return listener;
    }
}
