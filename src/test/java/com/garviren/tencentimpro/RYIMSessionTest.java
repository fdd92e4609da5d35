/*
 * Exercises the session lifecycle: init, login, status, version and server-time queries, logout
 * and destroy. It also checks the SDK listener's connection and self-info events, a full profile
 * read back, and the refusal of listed methods once init sets isServerAuth. Listener events are
 * read from the records returned by the call that triggers them.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

public class RYIMSessionTest extends RYIMTestBase {
    @Test
    public void sessionRunsFromInitToDestroy() throws Exception {
        // logLevel 2 set here is expected back on the onLog events below.
        ok("init", "{sdkAppId:1400000001,docPath:'" + DOC + "',config:{logLevel:2}}");
        ok("setLogListener", "{}");
        im("logout", "{}");
        List<JSONObject> logs = events(call("login", "{userId:'ses_a',userSig:'sig'}"));
        // At least one log event must have level 2 and mention the login of ses_a.
        assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.getString("eventType").equals("onLog")
                && l.getIntValue("logLevel") == 2 && l.getString("logContent").contains("login ses_a")));
        assertEquals("ses_a", ok("getLoginUser", "{}").getString("userId"));
        assertEquals(0, ok("getLoginStatus", "{}").getIntValue("loginStatus"));
        assertFalse(ok("getVersion", "{}").getString("version").isEmpty());
        // Server time is in seconds and must be within 5 of the local clock.
        assertEquals(System.currentTimeMillis() / 1000, ok("getServerTime", "{}").getLongValue("serverTime"), 5);
        ok("removeLogListener", "{}");
        // With the log listener removed, logout yields no events.
        assertTrue(events(call("logout", "{}")).isEmpty());
        assertEquals(2, ok("getLoginStatus", "{}").getIntValue("loginStatus"));
        ok("destroy", "{}");
    }

    @Test
    public void sdkListenerGetsConnectionAndSelfInfoEvents() throws Exception {
        as("ses_sdk");
        ok("setSDKListener", "{}");
        // init after setSDKListener yields onConnecting and then onConnectSuccess, in that order.
        assertEquals(asList("onConnecting", "onConnectSuccess"), types(call("init", INIT)));
        List<JSONObject> ev = events(call("setSelfInfo", "{nickName:'Sue',gender:2}"));
        assertEquals("onSelfInfoUpdated", ev.get(0).getString("eventType"));
        JSONObject info = ev.get(0).getJSONObject("info");
        assertEquals(asList("ses_sdk", "Sue", 2), asList(info.getString("userId"), info.getString("nickName"), info.getIntValue("gender")));
        ok("removeSDKListener", "{}");
        // A second removal is accepted, and setSelfInfo afterwards yields no events.
        ok("removeSDKListener", "{}");
        assertTrue(events(call("setSelfInfo", "{nickName:'Sue2'}")).isEmpty());
    }

    @Test
    public void profilesAreSetAndRead() throws Exception {
        as("ses_p2");
        as("ses_p1");
        ok("setSelfInfo", "{nickName:'Pat',gender:1,selfSignature:'hi',allowType:1,birthday:19900101,level:3,customInfo:{Tag_Profile_Custom_k:'v'}}");
        JSONArray list = ok("getUsersInfo", "{userIdList:['ses_p1','ses_p2']}").getJSONArray("infoList");
        assertEquals(2, list.size());
        JSONObject p = list.getJSONObject(0);
        // birthday is read as a long, and the customInfo key keeps its Tag_Profile_Custom_ prefix.
        assertEquals(asList("ses_p1", "Pat", 1, "hi", 1, 19900101L, 3, "v"), asList(p.getString("userId"), p.getString("nickName"),
                p.getIntValue("gender"), p.getString("selfSignature"), p.getIntValue("allowType"), p.getLongValue("birthday"),
                p.getIntValue("level"), p.getJSONObject("customInfo").getString("Tag_Profile_Custom_k")));
        // infoList keeps the order of userIdList.
        assertEquals("ses_p2", list.getJSONObject(1).getString("userId"));
    }

    @Test
    public void licenceGuardedJobsAreRefusedByTheServer() throws Exception {
        ok("init", "{sdkAppId:1400000001,docPath:'" + DOC + "',isServerAuth:true}");
        im("logout", "{}");
        // With isServerAuth set, the missing-userSig check still answers 110 with its own message.
        fails(110, "userSig参数为必填", "login", "{userId:'ses_lic'}");
        as("ses_lic");
        for (String m : asList("addSDKListener", "addSimpleMsgListener", "addSignalingListener", "addAdvancedMsgListener",
                "addGroupListener", "addConversationListener", "addFriendListener", "createTextElem", "createCustomElem",
                "createLocationElem", "createFaceElem", "appendElem", "setMessage", "searchLocalMessages", "searchGroups",
                "searchGroupMembers", "searchFriends", "setOfflinePushConfig", "doBackground", "doForeground",
                "setDownloadImageListener", "removeDownloadImageListener", "downloadImage", "setDownloadSnapshotListener",
                "removeDownloadSnapshotListener", "downloadSnapshot", "setDownloadVideoListener", "removeDownloadVideoListener",
                "downloadVideo", "setDownloadSoundListener", "removeDownloadSoundListener", "downloadSound",
                "setDownloadFileListener", "removeDownloadFileListener", "downloadFile", "genSnapshotImage")) {
            // The same argument object is passed to every listed method, and each must fail with
            // 110 and REFUSED.
            fails(110, REFUSED, m, "{text:'t',keywordList:['t'],msgId:'x',type:0,videoPath:'v'}");
        }
    }
}
