// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onConnecting() { }
    public void onConnectSuccess() { }
    public void onSelfInfoUpdated(V2TIMUserFullInfo info) { }
}
