// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    // type: 1 name, 2 introduction, 3 notification, 4 face, 5 owner, 6 custom info, 8 all muted
    private final int type;
    private final String key, value;
    private final boolean boolValue;

    V2TIMGroupChangeInfo(int type, String key, String value, boolean boolValue) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.boolValue = boolValue;
    }

    public int getType() { return type; }
    public String getKey() { return key; }
    public String getValue() { return value; }
    public boolean getBoolValue() { return boolValue; }
}
