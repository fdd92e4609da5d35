// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    int logLevel;  // 0 none, 3 debug, 4 info, 5 warn, 6 error
    V2TIMLogListener logListener;

    public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    public void setLogListener(V2TIMLogListener logListener) { this.logListener = logListener; }
}
