// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.IMService.*;

public class V2TIMOfflinePushManager {
    static final V2TIMOfflinePushManager INSTANCE = new V2TIMOfflinePushManager();

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        if (!inited(callback)) return;
        if (config == null || empty(config.token)) {
            fail(callback, E_PARAM, "a push config needs a business id and a device token");
            return;
        }
        // Only the token is checked here; the IM SDK also registers the token for offline push.
        ok(callback, "setOfflinePushConfig " + config.businessID);
    }

    public void doBackground(int unreadCount, V2TIMCallback callback) {
        if (!inited(callback)) return;
        ok(callback, "doBackground " + unreadCount);
    }

    public void doForeground(V2TIMCallback callback) {
        if (!inited(callback)) return;
        ok(callback, "doForeground");
    }
}
