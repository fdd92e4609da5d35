// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
    // atType: 1 @me, 2 @all, 3 @all and @me
    private final long seq;
    private final int atType;

    V2TIMGroupAtInfo(long seq, int atType) {
        this.seq = seq;
        this.atType = atType;
    }

    public long getSeq() { return seq; }
    public int getAtType() { return atType; }
}
