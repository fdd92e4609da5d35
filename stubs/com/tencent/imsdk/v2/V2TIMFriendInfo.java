// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

public class V2TIMFriendInfo {
    String owner, userID, friendRemark;
    Map<String, byte[]> friendCustomInfo;

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getFriendRemark() { return friendRemark; }
    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }

    public Map<String, byte[]> getFriendCustomInfo() {
        return friendCustomInfo == null ? new HashMap<>() : friendCustomInfo;
    }

    public void setFriendCustomInfo(Map<String, byte[]> friendCustomInfo) { this.friendCustomInfo = friendCustomInfo; }
    /**
     * The stub does not store the groups with this entry; it works them out from IMService for the
     * owner and user on each call.
     */
    public List<String> getFriendGroups() { return IMService.friendGroupsOf(owner, userID); }
    /**
     * The SDK returns the profile delivered with this friend info; this stub looks the user up in
     * IMService.users on each call, so the profile reflects any later change.
     */
    public V2TIMUserFullInfo getUserProfile() { return IMService.users.get(userID); }
}
