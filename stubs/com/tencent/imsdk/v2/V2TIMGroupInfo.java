// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMGroupInfo {
    public static final int V2TIM_GROUP_ADD_FORBID = 0;
    public static final int V2TIM_GROUP_ADD_AUTH = 1;
    public static final int V2TIM_GROUP_ADD_ANY = 2;
    // null: not set (setGroupInfo changes only the fields that are set)
    String groupID, groupType, groupName, notification, introduction, faceUrl, owner;
    Boolean allMuted;
    Integer addOpt;
    Map<String, byte[]> customInfo;
    long createTime, lastInfoTime, lastMessageTime, joinTime;
    int memberCount, onlineCount, memberMaxCount, role, recvOpt;

    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }
    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getNotification() { return notification; }
    public void setNotification(String notification) { this.notification = notification; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public boolean isAllMuted() { return allMuted != null && allMuted; }
    public void setAllMuted(boolean allMuted) { this.allMuted = allMuted; }
    public int getGroupAddOpt() { return addOpt == null ? V2TIM_GROUP_ADD_FORBID : addOpt; }
    public void setGroupAddOpt(int addOpt) { this.addOpt = addOpt; }
    public Map<String, byte[]> getCustomInfo() { return customInfo == null ? new HashMap<>() : customInfo; }
    public void setCustomInfo(Map<String, byte[]> customInfo) { this.customInfo = customInfo; }
    public String getOwner() { return owner; }
    public long getCreateTime() { return createTime; }
    public long getLastInfoTime() { return lastInfoTime; }
    public long getLastMessageTime() { return lastMessageTime; }
    public long getJoinTime() { return joinTime; }
    public int getMemberCount() { return memberCount; }
    public int getOnlineCount() { return onlineCount; }
    public int getMemberMaxCount() { return memberMaxCount; }
    public int getRole() { return role; }
    public int getRecvOpt() { return recvOpt; }
}
