// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMSignalingInfo {
    String inviteID, groupID, inviter, data;
    List<String> inviteeList;
    int timeout, actionType, businessID;

    public String getInviteID() { return inviteID; }
    public void setInviteID(String inviteID) { this.inviteID = inviteID; }
    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }
    public String getInviter() { return inviter; }
    public void setInviter(String inviter) { this.inviter = inviter; }
    public List<String> getInviteeList() { return inviteeList; }
    public void setInviteeList(List<String> inviteeList) { this.inviteeList = inviteeList; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public void setBusinessID(int businessID) { this.businessID = businessID; }
}
