/*
 * Relays IM conversation events to JS. New and changed conversation lists go through
 * RYIMDataModel.jsConversationList, and the unread total is passed as a raw long. Each event goes
 * through the inherited emit under the callback's own name.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;

import java.util.List;

// 会话监听: 新会话, 会话变更, 未读总数变更
public class RYConversationListener extends RYListenerBase {
    private final V2TIMConversationListener listener = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            // New and changed conversations share one conversion, so JS receives the same shape
            // for both events.
            emit("onNewConversation", "conversationList", dataModel.jsConversationList(conversationList));
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            emit("onConversationChanged", "conversationList", dataModel.jsConversationList(conversationList));
        }

        @Override
        public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
            emit("onTotalUnreadMessageCountChanged", "total", totalUnreadCount);
        }
    };

    public V2TIMConversationListener getListener() {
        return listener;
    }
}
