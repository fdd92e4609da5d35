// Stand-in for the IM SDK (com.tencent.imsdk.v2); the service behind it is IMService.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
