// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.HashSet;
import java.util.Set;

public class V2TIMGroupApplication {
    String groupID, fromUser, requestMsg, handledMsg, handledBy;
    long addTime;
    int result;
    Set<String> readBy = new HashSet<>();

    public String getGroupID() { return groupID; }
    public String getFromUser() { return fromUser; }
    public String getFromUserNickName() { return IMService.users.get(fromUser).nickName; }
    public String getFromUserFaceUrl() { return IMService.users.get(fromUser).faceUrl; }
    public String getToUser() { return handledBy; }
    public long getAddTime() { return addTime; }
    public String getRequestMsg() { return requestMsg; }
    public String getHandledMsg() { return handledMsg; }

    // 0: a request to join
    public int getType() { return 0; }

    // 0 unhandled, 1 handled by another, 2 handled by the logged-in user
    public int getHandleStatus() { return handledBy == null ? 0 : handledBy.equals(IMService.me) ? 2 : 1; }

    // 0 refused, 1 agreed
    public int getHandleResult() { return result; }
}
