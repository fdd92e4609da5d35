// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication {
    V2TIMFriendAddApplication request;
    String from;
    long addTime;
    boolean read;

    private String other() { return from.equals(IMService.me) ? request.userID : from; }
    public String getUserID() { return other(); }
    public String getNickname() { return IMService.users.get(other()).nickName; }
    public String getFaceUrl() { return IMService.users.get(other()).faceUrl; }
    public long getAddTime() { return addTime; }
    public String getAddSource() { return request.addSource; }
    public String getAddWording() { return request.addWording; }

    // 1 come in (sent to me), 2 send out (sent by me)
    public int getType() { return from.equals(IMService.me) ? 2 : 1; }
}
