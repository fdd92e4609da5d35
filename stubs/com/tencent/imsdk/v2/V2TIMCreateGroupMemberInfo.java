// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;
    int role = 200;

    public void setUserID(String userID) { this.userID = userID; }
    public void setRole(int role) { this.role = role; }
}
