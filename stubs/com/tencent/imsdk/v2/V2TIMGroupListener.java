// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.Map;

/**
 * The SDK's listener also has callbacks this stub lacks, such as onMemberLeave,
 * onReceiveJoinApplication and onApplicationProcessed.
 */
public abstract class V2TIMGroupListener {
    public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) { }
    public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) { }
    public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) { }
    public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> memberChangeInfoList) { }
    public void onGroupCreated(String groupID) { }
    public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) { }
    public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) { }
    public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) { }
    public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) { }
    public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) { }
}
