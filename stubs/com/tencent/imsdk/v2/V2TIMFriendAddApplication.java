// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    final String userID;
    String friendRemark, addWording, addSource, friendGroup;
    int addType = 2;

    public V2TIMFriendAddApplication(String userID) { this.userID = userID; }
    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }
    public void setAddWording(String addWording) { this.addWording = addWording; }
    public void setAddSource(String addSource) { this.addSource = addSource; }

    // 1 single (only into my list), 2 both ways
    public void setAddType(int addType) { this.addType = addType; }
    public void setFriendGroup(String friendGroup) { this.friendGroup = friendGroup; }
}
