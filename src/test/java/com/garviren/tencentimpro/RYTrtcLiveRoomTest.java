/*
 * Drives the live-room module as the host does, through ExampleHost on the "live" target, and
 * checks three things: call answers, listener events in the returned records, and the fields of
 * the shared TRTCCloud instance. Each test opens a fresh host and calls init first. Only one IM
 * user can be logged in at a time, so scenarios with several users log one out and the next in,
 * and reuse rooms their anchors left open. Requests aimed at a user who is logged out arrive as
 * events in the records of that user's next login. Timeouts are checked by advancing the host
 * clock with advance.
 */
package com.garviren.tencentimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RYTrtcLiveRoomTest {
    /**
     * Opened fresh in setUp for each test; every helper below talks to its "live" target.
     */
    private ExampleHost host;

    @Before
    public void setUp() throws Exception {
        host = ExampleHost.open();
        // Every test starts from an initialised module; initListenerDestroy repeats this after
        // destroy to show init can follow destroy.
        ok("init", "{}");
    }

    /**
     * Returns the answer of a call that must succeed; fails only asserts the failing code and
     * message and drops the answer.
     */
    private JSONObject ok(String method, String json) throws Exception {
        return host.ok("live", method, json);
    }

    private void fails(int code, String msg, String method, String json) throws Exception {
        host.fails("live", code, msg, method, json);
    }

    private List<JSONObject> events(List<JSONObject> records, String eventType) {
        List<JSONObject> list = RYIMTestBase.events(records);
        // RYIMTestBase.events builds a new list, so filtering it in place keeps only events of the
        // wanted type, in their original order.
        list.removeIf(e -> !eventType.equals(e.getString("eventType")));
        return list;
    }

    // one IM client: whoever an earlier test left logged in logs out first
    private List<JSONObject> login(String userId) throws Exception {
        // Logs out through a raw call whose result is ignored, because the previous test may have
        // left nobody logged in.
        host.call("live", "logout", "{}");
        List<JSONObject> records = host.call("live", "login", "{\"sdkAppId\":1400000001,\"userId\":\"" + userId + "\",\"userSig\":\"sig-" + userId + "\"}");
        // Login must produce a "live.login" record whose data has status true; the records are
        // printed when the assertion fails.
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.getString("call").equals("live.login") && r.getJSONObject("data").getBooleanValue("status")));
        // The records are returned because events queued for this user, such as join or PK
        // requests, arrive during login.
        return records;
    }

    // userId logs in, creates roomId and publishes, then logs out
    private void anchorRoom(String userId, int roomId) throws Exception {
        login(userId);
        ok("createRoom", "{\"roomId\":" + roomId + ",\"roomName\":\"room " + roomId + "\",\"coverUrl\":\"https://img/" + roomId + ".png\"}");
        ok("startPublish", "{\"streamId\":\"" + userId + "_stream\"}");
        // Logging out leaves the room open with the anchor publishing, so a second user can log in
        // on the single client and join it.
        ok("logout", "{}");
    }

    private ViewGroup container() throws Exception {
        // The host view of the live target is the container that preview and play calls add their
        // video views to.
        return (ViewGroup) ((RYTrtcLiveRoom) host.target("live")).getHostView();
    }

    private static TRTCCloud trtc() {
        // Tests read the state this instance keeps, such as localView, params and remoteViews, to
        // see what each call did to TRTC.
        return TRTCCloud.sharedInstance(null);
    }

    @Test
    public void initListenerDestroy() throws Exception {
        List<JSONObject> records = host.call("live", "setLiveRoomListener", "{\"isDebugLog\":true}");
        // keepAlive true on the first record marks the listener registration as a lasting
        // callback, not a one-off answer.
        assertTrue(records.get(0).getBoolean("keepAlive"));
        assertEquals(true, records.get(0).getJSONObject("data").getBoolean("status"));
        List<JSONObject> logs = events(login("il1"), "onDebugLog");
        // With isDebugLog set, login produces onDebugLog events, and the last one reports a login
        // result code of 0.
        assertTrue(logs.toString(), logs.get(logs.size() - 1).getString("message").startsWith("login: 0"));
        ok("removeLiveRoomListener", "{}");
        // After the listener is removed, the same login produces no debug events.
        assertTrue(events(login("il1"), "onDebugLog").isEmpty());
        ok("destroy", "{}");
        ok("init", "{}");
        // destroy drops the login, so after init a room call fails with -1 for a user who is not
        // logged in.
        fails(-1, "未登录", "createRoom", "{\"roomId\":1101,\"roomName\":\"r\",\"coverUrl\":\"c\"}");
    }

    @Test
    public void loginLogoutProfile() throws Exception {
        // With sdkAppId and userSig both missing, the combined required-field message is expected;
        // with only userSig missing, the narrower message on the next line is expected.
        fails(110, "sdkAppId、userId和userSig参数为必填", "login", "{\"userId\":\"lp1\"}");
        fails(110, "userSig参数为必填", "login", "{\"sdkAppId\":1400000001,\"userId\":\"lp1\"}");
        login("lp1");
        fails(110, "userName和avatarUrl参数其中一个为必填", "setSelfProfile", "{}");
        ok("setSelfProfile", "{\"userName\":\"Lena\",\"avatarUrl\":\"https://img/lp1.png\"}");
        ok("createRoom", "{\"roomId\":1201,\"roomName\":\"Lena live\",\"coverUrl\":\"c\"}");
        JSONObject room = ok("getRoomInfos", "{\"roomIdList\":[1201]}").getJSONArray("roomList").getJSONObject(0);
        assertEquals("lp1", room.getString("ownerId"));
        // The owner name in the room info comes from the profile set before the room was created.
        assertEquals("Lena", room.getString("ownerName"));
        ok("logout", "{}");
        fails(-1, "未登录", "setSelfProfile", "{\"userName\":\"x\"}");
    }

    @Test
    public void roomsAndLists() throws Exception {
        anchorRoom("ra1", 1301);
        anchorRoom("rb1", 1302);
        login("ra2");
        // An unknown id (1399) is skipped, not reported, and the two existing rooms come back in
        // the order they were asked for.
        JSONArray rooms = ok("getRoomInfos", "{\"roomIdList\":[1301,1302,1399]}").getJSONArray("roomList");
        assertEquals(2, rooms.size());
        assertEquals("room 1302", rooms.getJSONObject(1).getString("roomName"));
        assertEquals("https://img/1301.png", rooms.getJSONObject(0).getString("coverUrl"));
        // The listener must be registered before enterRoom so that its room-info and anchor events
        // appear in that call's records.
        host.call("live", "setLiveRoomListener", "{}");
        List<JSONObject> records = host.call("live", "enterRoom", "{\"roomId\":1301}");
        assertEquals(1301, events(records, "onRoomInfoChange").get(0).getJSONObject("roomInfo").getIntValue("roomId"));
        assertEquals("ra1", events(records, "onAnchorEnter").get(0).getString("userId"));
        JSONArray anchors = ok("getAnchorList", "{}").getJSONArray("userList");
        assertEquals(1, anchors.size());
        assertEquals("ra1_stream", anchors.getJSONObject(0).getString("streamId"));
        fails(-3, "不是房主", "destroyRoom", "{}");
        // ra2 logs out without exitRoom, and the audience list read by ra3 below still contains
        // ra2 ahead of ra3.
        ok("logout", "{}");
        login("ra3");
        ok("enterRoom", "{\"roomId\":1301}");
        JSONArray audience = ok("getAudienceList", "{}").getJSONArray("userList");
        assertEquals(2, audience.size());
        assertEquals("ra2", audience.getJSONObject(0).getString("userId"));
        assertEquals("ra3", audience.getJSONObject(1).getString("userId"));
        ok("exitRoom", "{}");
        // After exitRoom, room-bound calls fail with -2 for a user who is not in a room.
        fails(-2, "不在房间中", "getAudienceList", "{}");
        // memberCount still reads 2 after ra3 has left.
        assertEquals(2, ok("getRoomInfos", "{\"roomIdList\":[1301]}").getJSONArray("roomList").getJSONObject(0).getIntValue("memberCount"));
        fails(-7, "房间1399不存在", "enterRoom", "{\"roomId\":1399}");
        ok("logout", "{}");
        login("ra1");
        ok("enterRoom", "{\"roomId\":1301}");
        // Only the owner, after re-entering, may destroy the room; a later lookup of its id
        // returns an empty list.
        ok("destroyRoom", "{}");
        assertTrue(ok("getRoomInfos", "{\"roomIdList\":[1301]}").getJSONArray("roomList").isEmpty());
        fails(110, "roomId、roomName和coverUrl参数为必填", "createRoom", "{\"roomId\":1303}");
    }

    @Test
    public void previewPublishPlay() throws Exception {
        anchorRoom("pv1", 1401);
        login("pv2");
        ok("enterRoom", "{\"roomId\":1401}");
        // rect is given in dp; the view width is converted to pixels as w * densityDpi / 160, so
        // 180 becomes 180 at 160 dpi and 360 at 320 dpi.
        ok("startCameraPreview", "{\"isFront\":true,\"rect\":{\"x\":10,\"y\":20,\"w\":180,\"h\":320}}");
        ViewGroup container = container();
        assertEquals(1, container.getChildCount());
        TXCloudVideoView local = (TXCloudVideoView) container.getChildAt(0);
        assertSame(local, trtc().localView);
        assertEquals(180 * container.getResources().getDisplayMetrics().densityDpi / 160, local.getLayoutParams().width);
        ok("startPublish", "{\"streamId\":\"pv2_stream\"}");
        // Publishing switches the TRTC role to anchor and adds pv2 to the anchor list, which then
        // holds 2 entries.
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc().params.role);
        assertEquals(2, ok("getAnchorList", "{}").getJSONArray("userList").size());
        ok("startPlay", "{\"userId\":\"pv1\",\"rect\":{\"x\":200,\"y\":20,\"w\":90,\"h\":160}}");
        assertEquals(2, container.getChildCount());
        // Each played user gets its own video view, which is added after the local one and
        // registered in remoteViews under that user id.
        assertSame(container.getChildAt(1), trtc().remoteViews.get("pv1"));
        fails(-4, "nobody不是主播", "startPlay", "{\"userId\":\"nobody\",\"rect\":{\"x\":0,\"y\":0,\"w\":1,\"h\":1}}");
        // Stopping play for a user that is not playing still succeeds.
        ok("stopPlay", "{\"userId\":\"nobody\"}");
        ok("stopPlay", "{\"userId\":\"pv1\"}");
        assertEquals(1, container.getChildCount());
        assertNull(trtc().remoteViews.get("pv1"));
        ok("stopPublish", "{}");
        // stopPublish returns the role to audience and takes pv2 off the anchor list;
        // stopCameraPreview then empties the container.
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtc().params.role);
        assertEquals(1, ok("getAnchorList", "{}").getJSONArray("userList").size());
        ok("stopCameraPreview", "{}");
        assertEquals(0, container.getChildCount());
        assertNull(trtc().localView);
        fails(110, "userId和rect参数为必填", "startPlay", "{\"userId\":\"pv1\"}");
    }

    @Test
    public void joinAnchorRequestResponseKick() throws Exception {
        anchorRoom("ja1", 1501);
        login("ja2");
        host.call("live", "setLinkMicListener", "{}");
        ok("enterRoom", "{\"roomId\":1501}");
        // The request is made while ja1 is logged out, so it waits until ja1 next logs in.
        ok("requestJoinAnchor", "{\"reason\":\"let me sing\"}");
        ok("logout", "{}");
        host.call("live", "setLiveRoomListener", "{}");
        // ja1 registers the listener before logging in, so the pending request shows up as an
        // event in the login records, with the requester's id and reason.
        JSONObject request = events(login("ja1"), "onRequestJoinAnchor").get(0);
        assertEquals("ja2", request.getJSONObject("userInfo").getString("userId"));
        assertEquals("let me sing", request.getString("reason"));
        ok("enterRoom", "{\"roomId\":1501}");
        ok("responseJoinAnchor", "{\"userId\":\"ja2\",\"isAgree\":true,\"reason\":\"welcome\"}");
        ok("logout", "{}");
        login("ja2");
        ok("enterRoom", "{\"roomId\":1501}");
        ok("startPublish", "{\"streamId\":\"ja2_stream\"}");
        // Once ja2 is publishing it counts as an anchor, but kicking still needs the owner, so the
        // call fails with -3.
        fails(-3, "不是房主", "kickoutJoinAnchor", "{\"userId\":\"ja1\"}");
        ok("logout", "{}");
        assertTrue(events(login("ja1"), "onRequestJoinAnchor").isEmpty());   // answered: no longer pending
        ok("enterRoom", "{\"roomId\":1501}");
        assertEquals(2, ok("getAnchorList", "{}").getJSONArray("userList").size());
        ok("kickoutJoinAnchor", "{\"userId\":\"ja2\"}");
        assertEquals(1, ok("getAnchorList", "{}").getJSONArray("userList").size());
        // After the kick, ja2 is no longer an anchor, so kicking again fails with -4.
        fails(-4, "不是主播", "kickoutJoinAnchor", "{\"userId\":\"ja2\"}");
        ok("logout", "{}");
        // The kick is delivered to ja2 as exactly one event at its next login.
        assertEquals(1, events(login("ja2"), "onKickoutJoinAnchor").size());
        // an unanswered request times out
        ok("enterRoom", "{\"roomId\":1501}");
        // timeout is in seconds: with 5, nothing fires after 4000 ms, but the onFailure event
        // arrives by 6000 ms in total.
        ok("requestJoinAnchor", "{\"reason\":\"again\",\"timeout\":5}");
        assertTrue(host.advance(4000).isEmpty());
        JSONObject failure = host.advance(2000).get(0).getJSONObject("data");
        assertEquals("onFailure", failure.getString("eventType"));
        assertEquals("请求超时", failure.getString("reason"));
        fails(110, "userId、isAgree和reason参数为必填", "responseJoinAnchor", "{\"userId\":\"ja2\"}");
    }

    @Test
    public void roomPK() throws Exception {
        anchorRoom("pk1", 1601);
        login("pk2");
        ok("createRoom", "{\"roomId\":1602,\"roomName\":\"pk2 room\",\"coverUrl\":\"c\"}");
        // pk2 must own and publish in its own room, because the PK request carries that room and
        // stream to pk1.
        ok("startPublish", "{\"streamId\":\"pk2_stream\"}");
        host.call("live", "setRoomPKListener", "{}");
        ok("requestRoomPK", "{\"roomId\":1601,\"userId\":\"pk1\",\"timeout\":30}");
        ok("logout", "{}");
        host.call("live", "setLiveRoomListener", "{}");
        JSONObject request = events(login("pk1"), "onRequestRoomPK").get(0);
        assertEquals("pk2", request.getJSONObject("userInfo").getString("userId"));
        assertEquals("pk2_stream", request.getJSONObject("userInfo").getString("streamId"));
        // The request event gives the requester's stream id and the timeout value exactly as sent.
        assertEquals(30, request.getIntValue("timeout"));
        ok("enterRoom", "{\"roomId\":1601}");
        ok("responseRoomPK", "{\"userId\":\"pk2\",\"isAgree\":true,\"reason\":\"ok\"}");
        // Agreeing starts a cross-room connection whose parameters are kept on TRTC as a JSON
        // string naming pk2's room and user.
        JSONObject other = JSONObject.parseObject(trtc().otherRoom);
        assertEquals(1602, other.getIntValue("roomId"));
        assertEquals("pk2", other.getString("userId"));
        ok("startPlay", "{\"userId\":\"pk2\",\"rect\":{\"x\":0,\"y\":0,\"w\":90,\"h\":160}}");
        ok("quitRoomPK", "{}");
        // Quitting clears that connection, so a second quit fails with -8.
        assertNull(trtc().otherRoom);
        fails(-8, "不在PK中", "quitRoomPK", "{}");
        ok("logout", "{}");
        assertEquals(1, events(login("pk2"), "onQuitRoomPK").size());
        // After its logout, pk2 is no longer in a room, so quitting fails with -2 before the PK
        // state is checked.
        fails(-2, "不在房间中", "quitRoomPK", "{}");
        fails(110, "roomId和userId参数为必填", "requestRoomPK", "{\"roomId\":1601}");
    }

    @Test
    public void cameraMirrorMute() throws Exception {
        login("cm1");
        // The camera state on the shared instance can be left over from earlier tests, so the
        // check is relative to the value read here.
        boolean front = trtc().frontCamera;
        ok("switchCamera", "{}");
        assertEquals(!front, trtc().frontCamera);
        ok("setMirror", "{\"isMirror\":true}");
        assertEquals(TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE, trtc().localViewMirror);
        ok("muteLocalAudio", "{\"isMute\":true}");
        assertTrue(trtc().localAudioMuted);
        ok("muteRemoteAudio", "{\"userId\":\"cm2\",\"isMute\":true}");
        ok("muteRemoteAudio", "{\"userId\":\"cm3\",\"isMute\":true}");
        // Muting individual remote users adds each user id to a set; the global mute-all flag is
        // kept separately.
        assertTrue(trtc().remoteAudioMuted.contains("cm2") && trtc().remoteAudioMuted.contains("cm3"));
        ok("muteAllRemoteAudio", "{\"isMute\":true}");
        assertTrue(trtc().allRemoteAudioMuted);
        ok("muteLocalAudio", "{\"isMute\":false}");
        assertFalse(trtc().localAudioMuted);
        fails(110, "userId参数为必填", "muteRemoteAudio", "{\"isMute\":true}");
    }

    @Test
    public void roomMessages() throws Exception {
        login("mg1");
        // Sending needs a room; creating one puts the owner in it.
        fails(-2, "不在房间中", "sendRoomTextMsg", "{\"msg\":\"hi\"}");
        ok("createRoom", "{\"roomId\":1801,\"roomName\":\"chat\",\"coverUrl\":\"c\"}");
        ok("sendRoomTextMsg", "{\"msg\":\"hello\"}");
        ok("sendRoomTextMsg", "{\"msg\":\"world\"}");
        ok("sendRoomCustomMsg", "{\"cmd\":\"gift\",\"msg\":\"rose\"}");
        List<String> texts = new ArrayList<>();
        // The room id doubles as the IM group id, so history is read straight from the IM SDK for
        // group "1801".
        V2TIMManager.getMessageManager().getGroupHistoryMessageList("1801", 10, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                for (V2TIMMessage m : messages) {
                    // Only text and custom messages are collected; custom payloads are decoded
                    // from UTF-8 bytes.
                    if (m.getTextElem() != null || m.getCustomElem() != null) texts.add(m.getSender() + ":" + (m.getTextElem() != null ? m.getTextElem().getText() : new String(m.getCustomElem().getData(), StandardCharsets.UTF_8)));
                }
            }

            @Override
            public void onError(int code, String desc) {
                // An IM error is added to the list too, so it shows up in the assertion diff
                // instead of leaving the list empty.
                texts.add(desc);
            }
        });
        // The assertion runs right after the request, so the callback must already have run;
        // history comes newest first, and the custom payload is JSON holding msg and cmd.
        assertEquals(Arrays.asList("mg1:{\"msg\":\"rose\",\"cmd\":\"gift\"}", "mg1:world", "mg1:hello"), texts);
        fails(110, "cmd和msg参数为必填", "sendRoomCustomMsg", "{\"cmd\":\"gift\"}");
    }

    @Test
    public void licenceGuarded() throws Exception {
        // Re-initialising with isServerAuth enables the licence check that every call listed below
        // must fail.
        ok("init", "{\"isServerAuth\":true,\"sdkAppId\":1400000001}");
        String[][] calls = {
                {"setBeautyStyle", "{\"mode\":1}"}, {"setBeautyLevel", "{\"level\":5}"}, {"setFilter", "{}"},
                {"setVoiceReverbType", "{\"mode\":1}"}, {"enableVoiceEarMonitor", "{\"enable\":true}"},
                {"startPlayMusic", "{\"id\":1,\"path\":\"/a.mp3\"}"}, {"setMusicListener", "{\"id\":1}"},
                {"startScreenCapture", "{}"}, {"pauseScreenCapture", "{}"}, {"stopScreenCapture", "{}"},
                {"updateLocalView", "{\"isFront\":true}"}, {"updateRemoteView", "{\"userId\":\"x\"}"}};
        for (String[] c : calls) fails(110, RYIMTestBase.REFUSED, c[0], c[1]);
        // The refused startScreenCapture call must not have started a capture.
        assertFalse(trtc().screenCapture);
    }
}
