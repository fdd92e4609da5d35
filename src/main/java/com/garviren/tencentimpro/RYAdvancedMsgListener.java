/*
 * Forwards advanced IM message events to JS. The SDK calls the anonymous listener, and each
 * callback converts its arguments with the shared RYIMDataModel. It then hands key/value pairs to
 * the inherited emit, which sends them through the callback given to setCallback and drops them
 * while none is set.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;

import java.util.List;

// 高级消息监听: 新消息, C2C 已读回执, 消息撤回
public class RYAdvancedMsgListener extends RYListenerBase {
    /**
     * getListener returns this one final instance on every call.
     */
    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            // The true flag goes to jsMessage unchanged; what it selects is decided inside
            // RYIMDataModel.
            emit("onRecvNewMessage", "message", dataModel.jsMessage(msg, true));
        }

        @Override
        public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
            emit("onRecvC2CReadReceipt", "receiptList", dataModel.jsMessageReceiptList(receiptList));
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            // The revoked ID goes to JS under the key msgId, not the SDK's spelling msgID.
            emit("onRecvMessageRevoked", "msgId", msgID);
        }
    };

    public V2TIMAdvancedMsgListener getListener() {
        return listener;
    }
}
