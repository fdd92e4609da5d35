// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendApplicationResult {
    private final int unreadCount;
    private final List<V2TIMFriendApplication> list;

    V2TIMFriendApplicationResult(int unreadCount, List<V2TIMFriendApplication> list) {
        this.unreadCount = unreadCount;
        this.list = list;
    }

    public int getUnreadCount() { return unreadCount; }
    public List<V2TIMFriendApplication> getFriendApplicationList() { return list; }
}
