/*
 * Drives the IM module's conversation calls through the test base's helpers, checking paging
 * order, drafts and pinning, deletion and unread counts, and then the events a conversation
 * listener receives.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

public class RYIMConversationTest extends RYIMTestBase {
    @Test
    public void conversationsArePagedReadDraftedPinnedAndDeleted() throws Exception {
        as("cv_b");
        as("cv_c");
        as("cv_a");
        ok("sendC2CTextMessage", "{userId:'cv_b',text:'b1'}");
        ok("sendC2CTextMessage", "{userId:'cv_c',text:'c1'}");
        // With count 1 the newest conversation comes first: cv_c, messaged last, fills page one
        // with isFinished false, and the returned nextSeq then yields cv_b with isFinished true.
        JSONObject p1 = ok("getConversationList", "{nextSeq:0,count:1}");
        assertEquals(asList(asList("c2c_cv_c"), false), asList(values(p1.getJSONArray("conversationList"), "conversationId"), p1.getBoolean("isFinished")));
        JSONObject p2 = ok("getConversationList", "{nextSeq:" + p1.getLongValue("nextSeq") + ",count:1}");
        assertEquals(asList(asList("c2c_cv_b"), true), asList(values(p2.getJSONArray("conversationList"), "conversationId"), p2.getBoolean("isFinished")));
        JSONObject c = ok("getConversation", "{conversationId:'c2c_cv_b'}").getJSONObject("conversation");
        assertEquals(asList(0, "cv_b", "b1"), asList(c.getIntValue("type"), c.getString("userId"), c.getJSONObject("lastMessage").getJSONObject("elem").getString("text")));
        ok("setConversationDraft", "{conversationId:'c2c_cv_b',draftText:'draft'}");
        ok("pinConversation", "{conversationId:'c2c_cv_b',isPinned:true}");
        // The results follow the order of the requested ids, not recency.
        JSONArray both = ok("getConversationListWithId", "{conversationIdList:['c2c_cv_b','c2c_cv_c']}").getJSONArray("conversationList");
        assertEquals(asList("c2c_cv_b", "c2c_cv_c"), values(both, "conversationId"));
        assertEquals(asList("draft", true), asList(both.getJSONObject(0).getString("draftText"), both.getJSONObject(0).getBoolean("isPinned")));
        ok("sendC2CTextMessage", "{userId:'cv_c',text:'c2'}");
        // cv_c now has the newest message, yet the pinned cv_b still heads the list, so pinning
        // outranks recency.
        assertEquals(asList("c2c_cv_b", "c2c_cv_c"), values(ok("getConversationList", "{nextSeq:0,count:5}").getJSONArray("conversationList"), "conversationId"));
        ok("deleteConversation", "{conversationId:'c2c_cv_c'}");
        fails(6020, null, "getConversation", "{conversationId:'c2c_cv_c'}");
        // Deleting c2c_cv_c earlier does not clear the other side's unread messages: after
        // as("cv_c"), c1 and c2 both still count, in the total and for c2c_cv_a.
        as("cv_c");
        assertEquals(2, ok("getTotalUnreadMessageCount", "{}").getLongValue("total"));
        assertEquals(2, ok("getConversation", "{conversationId:'c2c_cv_a'}").getJSONObject("conversation").getIntValue("unreadCount"));
    }

    @Test
    public void conversationListenerGetsNewChangedAndUnreadEvents() throws Exception {
        as("cvl_b");
        as("cvl_a");
        ok("setConversationListener", "{}");
        List<JSONObject> ev = events(call("sendC2CTextMessage", "{userId:'cvl_b',text:'x'}"));
        assertEquals(asList("onNewConversation", "c2c_cvl_b"), asList(ev.get(0).getString("eventType"), values(ev.get(0).getJSONArray("conversationList"), "conversationId").get(0)));
        ev = events(call("setConversationDraft", "{conversationId:'c2c_cvl_b',draftText:'d'}"));
        assertEquals(asList("onConversationChanged", "d"), asList(ev.get(0).getString("eventType"), ev.get(0).getJSONArray("conversationList").getJSONObject(0).getString("draftText")));
        as("cvl_b");
        ev = events(call("markC2CMessageAsRead", "{userId:'cvl_a'}"));
        // unreadCount is compared as an Integer and total as a Long, so the payloads must keep
        // those Java types; marking as read yields the conversation change before the total
        // change.
        assertEquals(asList("onConversationChanged", 0, "onTotalUnreadMessageCountChanged", 0L), asList(ev.get(0).getString("eventType"),
                ev.get(0).getJSONArray("conversationList").getJSONObject(0).get("unreadCount"), ev.get(1).getString("eventType"), ev.get(1).get("total")));
        // The second removal must still succeed, so removing when no listener is set is not an
        // error.
        ok("removeConversationListener", "{}");
        ok("removeConversationListener", "{}");
    }
}
