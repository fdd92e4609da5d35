/*
 * Relays IM group events to JS. The SDK calls the anonymous V2TIMGroupListener, and each callback
 * names its event after itself and adds groupId. Any member, change or group info is converted
 * through the shared RYIMDataModel before the inherited emit sends the object. Callbacks that
 * report an operator plus a list of affected members share emitMembers, so those payloads have one
 * shape.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;

import java.util.List;
import java.util.Map;

// 群组监听: 成员进群/被邀请/被踢/资料变更, 群创建/解散/资料变更, 管理员任免, 群属性变更
public class RYGroupListener extends RYListenerBase {
    private final V2TIMGroupListener listener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            // Member entry has no operator, so unlike invite and kick it sends only groupId and
            // memberList.
            emit("onMemberEnter", "groupId", groupID, "memberList", dataModel.jsGroupMemberInfoList(memberList));
        }

        @Override
        public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            emitMembers("onMemberInvited", groupID, opUser, memberList);
        }

        @Override
        public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            emitMembers("onMemberKicked", groupID, opUser, memberList);
        }

        @Override
        public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> memberChangeInfoList) {
            // Per-member changes go out under groupMemberChangeInfoList, with each entry converted
            // by jsGroupMemberChangeInfoList.
            emit("onMemberInfoChanged", "groupId", groupID,
                    "groupMemberChangeInfoList", dataModel.jsGroupMemberChangeInfoList(memberChangeInfoList));
        }

        @Override
        public void onGroupCreated(String groupID) {
            emit("onGroupCreated", "groupId", groupID);
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            // Only the dismissing member is sent, converted alone with jsGroupMemberInfo; this
            // event has no member list.
            emit("onGroupDismissed", "groupId", groupID, "opUser", dataModel.jsGroupMemberInfo(opUser));
        }

        @Override
        public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
            emit("onGroupInfoChanged", "groupId", groupID, "groupChangeInfoList", dataModel.jsGroupChangeInfoList(changeInfos));
        }

        @Override
        public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            emitMembers("onGrantAdministrator", groupID, opUser, memberList);
        }

        @Override
        public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            emitMembers("onRevokeAdministrator", groupID, opUser, memberList);
        }

        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            // The attribute map is put into the JSON as is, so JS receives the group's key/value
            // strings unchanged.
            emit("onGroupAttributeChanged", "groupId", groupID, "groupAttributeMap", groupAttributeMap);
        }
    };

    /**
     * Builds eventType, groupId, opUser and memberList for invite, kick, grant-admin and
     * revoke-admin. For example, an invite by A of B and C yields opUser from A and a two-entry
     * memberList.
     */
    private void emitMembers(String eventType, String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
        emit(eventType, "groupId", groupID, "opUser", dataModel.jsGroupMemberInfo(opUser),
                "memberList", dataModel.jsGroupMemberInfoList(memberList));
    }

    public V2TIMGroupListener getListener() {
        return listener;
    }
}
