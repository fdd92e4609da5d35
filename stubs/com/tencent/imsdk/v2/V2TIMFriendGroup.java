// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendGroup {
    private final String name;
    private final List<String> ids;

    V2TIMFriendGroup(String name, List<String> ids) {
        this.name = name;
        this.ids = new ArrayList<>(ids);
    }

    public String getName() { return name; }
    public long getFriendCount() { return ids.size(); }
    public List<String> getFriendIDList() { return ids; }
}
