// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    int role;
    long muteUntil, joinTime;
    Map<String, byte[]> customInfo;

    public void setUserID(String userID) { this.userID = userID; }
    public void setNameCard(String nameCard) { this.nameCard = nameCard; }
    public int getRole() { return role; }
    public long getMuteUntil() { return muteUntil; }
    public long getJoinTime() { return joinTime; }
    public Map<String, byte[]> getCustomInfo() { return customInfo == null ? new HashMap<>() : customInfo; }
    public void setCustomInfo(Map<String, byte[]> customInfo) { this.customInfo = customInfo; }
}
