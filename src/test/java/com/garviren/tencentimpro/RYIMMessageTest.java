/*
 * Drives the message methods by name with JSON-like argument strings and checks their answers. It
 * covers sending text and custom messages, creating every element kind, and sending a created
 * message by its messageKey. It also covers receive options, history paging, revoke and delete,
 * unread counts, local inserts, listener events and downloading a merged message. The helpers
 * send, find and texts wrap the most used calls and pull fields from their answers. Calls such as
 * sendMessage and the local inserts take a messageKey returned by an earlier create call, so the
 * create call must come first.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RYIMMessageTest extends RYIMTestBase {
    /**
     * Returns the msgId from the send answer. The values of to and text are spliced into a
     * single-quoted argument literal, so neither may contain a single quote.
     */
    private String send(String to, String text) throws Exception {
        return ok("sendC2CTextMessage", "{userId:'" + to + "',text:'" + text + "'}").getString("msgId");
    }

    /**
     * The ids are joined with "','" so that, inside the outer quotes and brackets, two ids become
     * ['a','b']. The answer's messageList is returned as is.
     */
    private JSONArray find(String... ids) throws Exception {
        return ok("findMessages", "{msgIdList:['" + String.join("','", ids) + "']}").getJSONArray("messageList");
    }

    /**
     * Reads elem.text of each message in array order. fastjson gives null for a message without a
     * text field, such as a custom message, so the list still has one entry per message.
     */
    private static List<Object> texts(JSONArray messages) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) list.add(messages.getJSONObject(i).getJSONObject("elem").getString("text"));
        return list;
    }

    @Test
    public void simpleMessagesReachTheirReceivers() throws Exception {
        as("sm_b");
        as("sm_a");
        // sm_b is put into sm_g with role 0 before any group message is sent.
        ok("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'SM',groupId:'sm_g'},memberList:[{userId:'sm_b',role:0}]}");
        String t = send("sm_b", "hello");
        // customMsg is itself a JSON string, and the assertion below expects it back unchanged,
        // escaped quotes included.
        String c = ok("sendC2CCustomMessage", "{userId:'sm_b',customMsg:'{\"k\":1}'}").getString("msgId");
        String gt = ok("sendGroupTextMessage", "{groupId:'sm_g',text:'hi all',priority:1}").getString("msgId");
        String gc = ok("sendGroupCustomMessage", "{groupId:'sm_g',customMsg:'gc'}").getString("msgId");
        as("sm_b");
        // All four ids are looked up in one call after as("sm_b"). The index-based checks below
        // rely on the answer keeping the order of msgIdList.
        JSONArray m = find(t, c, gt, gc);
        assertEquals(asList("hello", "{\"k\":1}", "hi all", "gc"), asList(m.getJSONObject(0).getJSONObject("elem").getString("text"),
                m.getJSONObject(1).getJSONObject("elem").getString("customMsg"), m.getJSONObject(2).getJSONObject("elem").getString("text"),
                m.getJSONObject(3).getJSONObject("elem").getString("customMsg")));
        // Text messages carry sender, C2C custom messages userId, and group messages groupId. The
        // priority 1 sent with gt comes back on message index 2.
        assertEquals(asList("sm_a", "sm_a", "sm_g", 1), asList(m.getJSONObject(0).getString("sender"), m.getJSONObject(1).getString("userId"),
                m.getJSONObject(3).getString("groupId"), m.getJSONObject(2).getIntValue("priority")));
    }

    @Test
    public void simpleMessageListenerGetsTextAndCustomMessages() throws Exception {
        as("sml_a");
        // The listener is set before sending. Because the receiver is sml_a itself, the receive
        // events show up in the records of the sendMessage call.
        ok("setSimpleMsgListener", "{}");
        String key = ok("createTextMessage", "{text:'note'}").getString("messageKey");
        List<JSONObject> ev = events(call("sendMessage", "{messageKey:'" + key + "',receiver:'sml_a',onlineUserOnly:true}"));
        assertEquals(asList("onRecvC2CTextMessage", "note", "sml_a"), asList(ev.get(0).getString("eventType"),
                ev.get(0).getString("text"), ev.get(0).getJSONObject("sender").getString("userId")));
        key = ok("createCustomMessage", "{customMsg:'cm'}").getString("messageKey");
        ev = events(call("sendMessage", "{messageKey:'" + key + "',receiver:'sml_a',onlineUserOnly:true}"));
        assertEquals(asList("onRecvC2CCustomMessage", "cm"), asList(ev.get(0).getString("eventType"), ev.get(0).getString("customMsg")));
        ok("removeSimpleMsgListener", "{}");
        // A second removal is also expected to succeed.
        ok("removeSimpleMsgListener", "{}");
    }

    @Test
    public void messagesOfEveryKindAreCreated() throws Exception {
        as("cm_b");
        as("cm_a");
        String m1 = send("cm_b", "one"), m2 = send("cm_b", "two");
        // The returned strings are used as file paths. The image row below expects localPath to
        // equal img exactly.
        String img = file("cm/pic.png", "png"), snd = file("cm/a.mp3", "mp3"), vid = file("cm/v.mp4", "mp4"), shot = file("cm/v.jpg", "jpg"),
                doc = file("cm/doc.txt", "doc");
        // Each row holds the method, its arguments, the expected elemType, the elem field to read
        // and its expected value. For example, the video row sends duration 7.9 and expects
        // elemType 5 with duration "7", the fraction dropped. Forwarding m2 yields a text element
        // (type 1) holding "two", and the merger row expects type 10.
        Object[][] cases = {
                {"createTextMessage", "{text:'t1'}", 1, "text", "t1"},
                {"createTextAtMessage", "{text:'@b',userIdList:['cm_b','atAll']}", 1, "text", "@b"},
                {"createCustomMessage", "{customMsg:'c1',description:'d',extension:'e'}", 2, "extension", "e"},
                {"createImageMessage", "{img:'" + img + "'}", 3, "localPath", img},
                {"createSoundMessage", "{path:'" + snd + "',duration:5}", 4, "duration", "5"},
                {"createVideoMessage", "{videoFilePath:'" + vid + "',type:'mp4',duration:7.9,snapshotPath:'" + shot + "'}", 5, "duration", "7"},
                {"createFileMessage", "{filePath:'" + doc + "',fileName:'doc.txt'}", 6, "name", "doc.txt"},
                {"createLocationMessage", "{desc:'here',longitude:113.9,latitude:22.5}", 7, "desc", "here"},
                {"createFaceMessage", "{index:3,dataMsg:'smile'}", 8, "data", "smile"},
                {"createMergerMessage", "{msgIdList:['" + m1 + "','" + m2 + "'],title:'T',abstractList:['a1','a2'],compatibleText:'ct'}", 10, "title", "T"},
                {"createForwardMessage", "{msgId:'" + m2 + "'}", 1, "text", "two"},
                {"createCustomMessage", "{customMsg:'c2',description:'d2'}", 2, "description", "d2"}};
        List<JSONObject> made = new ArrayList<>();
        for (Object[] c : cases) {
            JSONObject d = ok((String) c[0], (String) c[1]);
            assertNotNull(d.getString("messageKey"));
            JSONObject msg = d.getJSONObject("message");
            // The assertion text includes the whole message, so a wrong type shows what came back.
            assertEquals(c[0] + " " + msg, c[2], (Object) msg.getIntValue("elemType"));
            assertEquals((String) c[0], c[4], msg.getJSONObject("elem").getString((String) c[3]));
            made.add(msg);
        }
        // Index 1 is the createTextAtMessage row: cm_b is kept as given, while 'atAll' is expected
        // as the marker string shown.
        assertEquals(asList("cm_b", "__kImSDK_MesssageAtALL__"), made.get(1).getJSONArray("groupAtUserList"));
        // Index 9 is the merger row, and its abstractList must keep its order.
        assertEquals(asList("a1", "a2"), made.get(9).getJSONObject("elem").getJSONArray("abstractList"));
    }

    @Test
    public void createdMessageIsSentWithListenerAndOfflinePushInfo() throws Exception {
        as("snd_b");
        as("snd_a");
        ok("setSendMessageListener", "{}");
        // The file content is ten characters long, which is why the first imageList entry below
        // must report size 10.
        String img = file("snd/pic.png", "0123456789");
        String key = ok("createImageMessage", "{img:'" + img + "'}").getString("messageKey");
        List<JSONObject> recs = call("sendMessage", "{messageKey:'" + key + "',receiver:'snd_b',priority:2,"
                + "offlinePushInfo:{title:'New photo',desc:'from snd_a',ext:'x'}}");
        // The last record's data carries the msgId of the send, while events(recs) gives the
        // listener events in order.
        String msgId = recs.get(recs.size() - 1).getJSONObject("data").getString("msgId");
        List<JSONObject> ev = events(recs);
        // Progress events come first and onSuccess comes last. The event just before onSuccess
        // must report progress 100.
        assertEquals("onProgress", ev.get(0).getString("eventType"));
        JSONObject done = ev.get(ev.size() - 1);
        assertEquals(asList("onSuccess", key, 100), asList(done.getString("eventType"), done.getString("messageKey"), ev.get(ev.size() - 2).getIntValue("progress")));
        JSONObject msg = done.getJSONObject("message");
        // The expected values are status 1, priority 2 as sent, and elemType 3 for an image.
        assertEquals(asList(msgId, "snd_b", 1, 2, 3), asList(msg.getString("msgId"), msg.getString("userId"), msg.getIntValue("status"),
                msg.getIntValue("priority"), msg.getIntValue("elemType")));
        assertEquals(asList("New photo", "from snd_a", "x"), asList(msg.getJSONObject("offlinePushInfo").getString("title"),
                msg.getJSONObject("offlinePushInfo").getString("desc"), msg.getJSONObject("offlinePushInfo").getString("ext")));
        JSONObject thumb = msg.getJSONObject("elem").getJSONArray("imageList").getJSONObject(0);
        assertEquals(10, thumb.getIntValue("size"));
        ok("removeSendMessageListener", "{}");
    }

    @Test
    public void receiveOptionsAreSetAndRead() throws Exception {
        as("ro_b");
        as("ro_c");
        as("ro_a");
        ok("createGroup", "{groupType:'Work',groupName:'RO',groupId:'ro_g'}");
        // One call sets opt 2 for both users, and the read returns entries in the order of
        // userIdList.
        ok("setC2CReceiveMessageOpt", "{userIdList:['ro_b','ro_c'],opt:2}");
        JSONArray infos = ok("getC2CReceiveMessageOpt", "{userIdList:['ro_b','ro_c']}").getJSONArray("infoList");
        assertEquals(asList("ro_b", 2, "ro_c", 2), asList(infos.getJSONObject(0).getString("userId"), infos.getJSONObject(0).getIntValue("opt"),
                infos.getJSONObject(1).getString("userId"), infos.getJSONObject(1).getIntValue("opt")));
        ok("setGroupReceiveMessageOpt", "{groupId:'ro_g',opt:1}");
        // Index 0 of the joined list is taken to be ro_g, whose recvOpt must now be 1.
        assertEquals(1, ok("getJoinedGroupList", "{}").getJSONArray("groupList").getJSONObject(0).getIntValue("recvOpt"));
    }

    @Test
    public void historyPagesByMsgIdAndFindsMessages() throws Exception {
        as("hi_b");
        as("hi_a");
        String m1 = send("hi_b", "h1"), m2 = send("hi_b", "h2"), m3 = send("hi_b", "h3");
        ok("createGroup", "{groupType:'Work',groupName:'HI',groupId:'hi_g'}");
        ok("sendGroupTextMessage", "{groupId:'hi_g',text:'g1'}");
        String g2 = ok("sendGroupTextMessage", "{groupId:'hi_g',text:'g2'}").getString("msgId");
        // History comes newest first, so count 2 gives h3, h2. With msgId m2 the page starts
        // before m2, which leaves only h1.
        assertEquals(asList("h3", "h2"), texts(ok("getC2CHistoryMessageList", "{userId:'hi_b',count:2}").getJSONArray("messageList")));
        assertEquals(asList("h1"), texts(ok("getC2CHistoryMessageList", "{userId:'hi_b',count:2,msgId:'" + m2 + "'}").getJSONArray("messageList")));
        // Groups page the same way: g2, g1 newest first, then only g1 before g2.
        assertEquals(asList("g2", "g1"), texts(ok("getGroupHistoryMessageList", "{groupId:'hi_g',count:5}").getJSONArray("messageList")));
        assertEquals(asList("g1"), texts(ok("getGroupHistoryMessageList", "{groupId:'hi_g',count:5,msgId:'" + g2 + "'}").getJSONArray("messageList")));
        // getType 1 with msgId m1 returns the later messages oldest first (h2, h3). getType 0
        // without msgId returns all three newest first.
        assertEquals(asList("h2", "h3"), texts(ok("getHistoryMessageList", "{getType:1,userId:'hi_b',count:5,msgId:'" + m1 + "'}").getJSONArray("messageList")));
        assertEquals(asList("h3", "h2", "h1"), texts(ok("getHistoryMessageList", "{getType:0,userId:'hi_b',count:5}").getJSONArray("messageList")));
        // find answers in msgIdList order, so m1, m3 give h1, h3.
        assertEquals(asList("h1", "h3"), texts(find(m1, m3)));
    }

    @Test
    public void messagesAreRevokedDeletedAndCleared() throws Exception {
        as("rv_b");
        as("rv_a");
        String m1 = send("rv_b", "r1"), m2 = send("rv_b", "r2"), m3 = send("rv_b", "r3"), m4 = send("rv_b", "r4");
        ok("revokeMessage", "{msgId:'" + m1 + "'}");
        // A revoked message stays findable and reports status 4.
        assertEquals(4, find(m1).getJSONObject(0).getIntValue("status"));
        ok("deleteMessageFromLocalStorage", "{msgId:'" + m2 + "'}");
        ok("deleteMessages", "{msgIdList:['" + m3 + "','" + m4 + "']}");
        // Ids removed by either delete call make findMessages fail as a whole with 911.
        fails(911, "查找消息不存在", "findMessages", "{msgIdList:['" + m2 + "','" + m3 + "','" + m4 + "']}");
        // Only r1 is left in history: revoke keeps its message, and both delete calls remove
        // theirs.
        assertEquals(asList("r1"), texts(ok("getC2CHistoryMessageList", "{userId:'rv_b',count:9}").getJSONArray("messageList")));
        ok("clearC2CHistoryMessage", "{userId:'rv_b'}");
        // A cleared conversation answers with an empty list rather than an error, and the group
        // clear below behaves the same.
        assertEquals(0, ok("getC2CHistoryMessageList", "{userId:'rv_b',count:9}").getJSONArray("messageList").size());
        ok("createGroup", "{groupType:'Work',groupName:'RV',groupId:'rv_g'}");
        ok("sendGroupTextMessage", "{groupId:'rv_g',text:'g'}");
        ok("clearGroupHistoryMessage", "{groupId:'rv_g'}");
        assertEquals(0, ok("getGroupHistoryMessageList", "{groupId:'rv_g',count:9}").getJSONArray("messageList").size());
    }

    @Test
    public void messagesAreMarkedReadAndInsertedLocally() throws Exception {
        as("mr_b");
        as("mr_a");
        ok("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'MR',groupId:'mr_g'},memberList:[{userId:'mr_b',role:0}]}");
        send("mr_b", "x1");
        send("mr_b", "x2");
        ok("sendGroupTextMessage", "{groupId:'mr_g',text:'g1'}");
        as("mr_b");
        // Two C2C messages plus one group message make 3 unread. Marking the C2C conversation read
        // leaves 1, and marking the group read leaves 0.
        assertEquals(3, ok("getTotalUnreadMessageCount", "{}").getLongValue("total"));
        ok("markC2CMessageAsRead", "{userId:'mr_a'}");
        assertEquals(1, ok("getTotalUnreadMessageCount", "{}").getLongValue("total"));
        ok("markGroupMessageAsRead", "{groupId:'mr_g'}");
        assertEquals(0, ok("getTotalUnreadMessageCount", "{}").getLongValue("total"));
        as("mr_a");
        send("mr_b", "x3");
        ok("sendGroupTextMessage", "{groupId:'mr_g',text:'g2'}");
        as("mr_b");
        // One new C2C message and one new group message make 2, and markAllMessageAsRead then
        // clears both.
        assertEquals(2, ok("getTotalUnreadMessageCount", "{}").getLongValue("total"));
        ok("markAllMessageAsRead", "{}");
        assertEquals(0, ok("getTotalUnreadMessageCount", "{}").getLongValue("total"));
        String key = ok("createTextMessage", "{text:'local'}").getString("messageKey");
        // The created message is stored locally by its messageKey. The returned msgId is then
        // found like that of a sent message, with userId and sender both mr_a.
        String c2c = ok("insertC2CMessageToLocalStorage", "{messageKey:'" + key + "',userId:'mr_a',sender:'mr_a'}").getString("msgId");
        key = ok("createTextMessage", "{text:'local g'}").getString("messageKey");
        String grp = ok("insertGroupMessageToLocalStorage", "{messageKey:'" + key + "',groupId:'mr_g',sender:'mr_a'}").getString("msgId");
        JSONArray m = find(c2c, grp);
        assertEquals(asList("local", "mr_a", "mr_a", "local g", "mr_g"), asList(m.getJSONObject(0).getJSONObject("elem").getString("text"),
                m.getJSONObject(0).getString("sender"), m.getJSONObject(0).getString("userId"),
                m.getJSONObject(1).getJSONObject("elem").getString("text"), m.getJSONObject(1).getString("groupId")));
    }

    @Test
    public void advancedListenerGetsNewMessageReceiptAndRevoke() throws Exception {
        as("adv_b");
        as("adv_a");
        ok("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'ADV',groupId:'adv_g'},memberList:[{userId:'adv_b',role:0}]}");
        as("adv_b");
        // gm is sent by adv_b before adv_a sets the advanced listener. Only events from calls made
        // after the listener is set are checked.
        String gm = ok("sendGroupTextMessage", "{groupId:'adv_g',text:'oops'}").getString("msgId");
        as("adv_a");
        ok("setAdvancedMsgListener", "{}");
        String key = ok("createTextMessage", "{text:'to me'}").getString("messageKey");
        // Sending to adv_a itself makes onRecvNewMessage appear in this call's records.
        JSONObject e = events(call("sendMessage", "{messageKey:'" + key + "',receiver:'adv_a',onlineUserOnly:true}")).get(0);
        assertEquals(asList("onRecvNewMessage", "to me"), asList(e.getString("eventType"), e.getJSONObject("message").getJSONObject("elem").getString("text")));
        // Marking adv_a's own C2C conversation read yields a receipt naming adv_a.
        e = events(call("markC2CMessageAsRead", "{userId:'adv_a'}")).get(0);
        assertEquals(asList("onRecvC2CReadReceipt", "adv_a"), asList(e.getString("eventType"), e.getJSONArray("receiptList").getJSONObject(0).getString("userId")));
        // Revoking gm, a message adv_b sent in the group, yields an event carrying gm.
        e = events(call("revokeMessage", "{msgId:'" + gm + "'}")).get(0);
        assertEquals(asList("onRecvMessageRevoked", gm), asList(e.getString("eventType"), e.getString("msgId")));
        ok("removeAdvancedMsgListener", "{}");
        // Removal with an unknown listenerId is also expected to succeed.
        ok("removeAdvancedMsgListener", "{listenerId:'gone'}");
    }

    @Test
    public void mergedMessageIsDownloaded() throws Exception {
        as("md_b");
        as("md_a");
        String m1 = send("md_b", "p1"), m2 = send("md_b", "p2");
        String key = ok("createMergerMessage", "{msgIdList:['" + m1 + "','" + m2 + "'],title:'Chat',abstractList:['p1','p2'],compatibleText:'ct'}").getString("messageKey");
        // The new msgId of the sent merged message is what downloadMergeMessage needs.
        String id = ok("sendMessage", "{messageKey:'" + key + "',receiver:'md_b'}").getString("msgId");
        as("md_b");
        JSONObject d = ok("downloadMergeMessage", "{msgId:'" + id + "'}");
        // The download returns the inner messages in their original order, together with the
        // merged message and its title.
        assertEquals(asList("p1", "p2"), texts(d.getJSONArray("messageList")));
        assertEquals("Chat", d.getJSONObject("message").getJSONObject("elem").getString("title"));
        // The id of a plain text message, m1, is refused with 911.
        fails(911, "msgId参数值非法", "downloadMergeMessage", "{msgId:'" + m1 + "'}");
    }
}
