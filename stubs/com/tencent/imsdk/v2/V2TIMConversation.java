// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;
    int type, unreadCount, recvOpt;
    String conversationID, userID, groupID, groupType, showName, faceUrl, draftText;
    long orderKey, draftTimestamp;
    boolean pinned;
    V2TIMMessage lastMessage;
    List<V2TIMGroupAtInfo> atInfos = new ArrayList<>();

    public int getType() { return type; }
    public String getConversationID() { return conversationID; }
    public String getUserID() { return userID; }
    public String getGroupID() { return groupID; }
    public String getGroupType() { return groupType; }
    public String getShowName() { return showName; }
    public String getFaceUrl() { return faceUrl; }
    public int getUnreadCount() { return unreadCount; }
    public long getOrderKey() { return orderKey; }
    public int getRecvOpt() { return recvOpt; }
    public V2TIMMessage getLastMessage() { return lastMessage; }
    public List<V2TIMGroupAtInfo> getGroupAtInfoList() { return atInfos; }
    public String getDraftText() { return draftText; }
    public long getDraftTimestamp() { return draftTimestamp; }
    public boolean isPinned() { return pinned; }
}
