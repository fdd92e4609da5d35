// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

import static com.tencent.imsdk.v2.IMService.*;

/**
 * Every answer reaches its callback before the call returns, unlike the SDK, which answers later
 * once its own work finishes.
 */
public class V2TIMConversationManager {
    static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();

    public void addConversationListener(V2TIMConversationListener listener) { convListeners.add(listener); }
    public void removeConversationListener(V2TIMConversationListener listener) { convListeners.remove(listener); }

    private static Conv conv(Object cb, String conversationID) {
        Conv c = ready(cb) ? of(convs, me).get(conversationID) : null;
        if (c == null && me != null) fail(cb, E_NOT_FOUND, "unknown conversation: " + conversationID);
        return c;
    }

    // pinned conversations first, then the latest changed; nextSeq is the offset of the page
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (!ready(callback)) return;
        if (count <= 0 || nextSeq < 0) {
            fail(callback, E_PARAM, "count must be positive and nextSeq not negative");
            return;
        }
        List<Conv> all = new ArrayList<>(of(convs, me).values());
        all.sort((a, b) -> a.pinned != b.pinned ? (a.pinned ? -1 : 1) : Long.compare(b.order, a.order));
        int from = (int) Math.min(nextSeq, all.size()), to = Math.min(from + count, all.size());
        List<V2TIMConversation> list = new ArrayList<>();
        for (Conv c : all.subList(from, to)) list.add(conversation(me, c));
        ok(callback, "getConversationList " + nextSeq + " " + count, new V2TIMConversationResult(list, to, to >= all.size()));
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        Conv c = conv(callback, conversationID);
        if (c != null) ok(callback, "getConversation " + conversationID, conversation(me, c));
    }

    public void getConversationList(List<String> conversationIDList, V2TIMValueCallback<List<V2TIMConversation>> callback) {
        if (!ready(callback)) return;
        List<V2TIMConversation> list = new ArrayList<>();
        for (String id : conversationIDList) {
            Conv c = of(convs, me).get(id);
            if (c != null) list.add(conversation(me, c));
        }
        ok(callback, "getConversationList " + conversationIDList, list);
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        Conv c = conv(callback, conversationID);
        if (c == null) return;
        of(convs, me).remove(conversationID);
        hide(chat(chatKey(c, me)));
        ok(callback, "deleteConversation " + conversationID);
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        Conv c = conv(callback, conversationID);
        if (c == null) return;
        c.draft = draftText;
        c.draftTime = draftText == null ? 0 : now();
        c.order = ++orderKeys;
        ok(callback, "setConversationDraft " + conversationID);
        convChanged(c, false);
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        Conv c = conv(callback, conversationID);
        if (c == null) return;
        c.pinned = isPinned;
        ok(callback, "pinConversation " + conversationID + " " + isPinned);
        convChanged(c, false);
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        if (ready(callback)) ok(callback, "getTotalUnreadMessageCount", total(me));
    }
}
