// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
    int getType, count;
    String userID, groupID;
    long timeBegin, timePeriod, lastMsgSeq;
    V2TIMMessage lastMsg;

    public void setGetType(int getType) { this.getType = getType; }
    public void setCount(int count) { this.count = count; }
    public void setUserID(String userID) { this.userID = userID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }
    public void setGetTimeBegin(long timeBegin) { this.timeBegin = timeBegin; }
    public void setGetTimePeriod(long timePeriod) { this.timePeriod = timePeriod; }
    public void setLastMsgSeq(long lastMsgSeq) { this.lastMsgSeq = lastMsgSeq; }
    public void setLastMsg(V2TIMMessage lastMsg) { this.lastMsg = lastMsg; }
}
