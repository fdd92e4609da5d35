/*
 * Drives the voice-room module through ExampleHost on the "voice" target and checks answers,
 * listener events and the state of the shared TRTCCloud instance. setUp runs init and registers
 * the room listener, so a call's events come back in its own records; tearDown logs out and
 * destroys so that nothing carries over into the next test. One fails helper expects an exact code
 * and message; the other accepts any failure, meaning no status field, a non-zero code and a
 * non-empty message. events collects the payloads a single call raises, and types joins their
 * names with commas so each test can check their order.
 */
package com.garviren.tencentimpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RYTrtcVoiceRoomTest {
    /**
     * The refusal message this module returns for licence-guarded calls once init has set
     * isServerAuth.
     */
    private static final String REFUSED = "您未创建sdktoken平台应用, 请先开通";
    private ExampleHost host;

    @Before
    public void setUp() throws Exception {
        host = ExampleHost.open();
        host.call("voice", "init", "{}");
        // Registered in every test, so room and seat calls return their listener events in their
        // own records.
        host.call("voice", "setVoiceRoomListener", "{}");
    }

    @After
    public void tearDown() throws Exception {
        host.call("voice", "logout", "{}");
        // Runs after every test, passing or not, so the next test starts with nobody logged in and
        // nothing initialised.
        host.call("voice", "destroy", "{}");
    }

    private JSONObject v(String method, String json) throws Exception {
        // Returns the answer whether the call succeeds or fails; the callers check it themselves.
        return host.answer("voice", method, json);
    }

    private void ok(String method, String json) throws Exception {
        host.ok("voice", method, json);
    }

    private void fails(String method, String json, int code, String msg) throws Exception {
        host.fails("voice", code, msg, method, json);
    }

    private void fails(String method, String json) throws Exception {
        JSONObject answer = v(method, json);
        // A failure answer must have no status field, a non-zero code and a non-empty msg,
        // whatever the code and text are.
        assertFalse(answer.toJSONString(), answer.containsKey("status"));
        assertNotEquals(0, answer.getIntValue("code"));
        assertTrue(answer.getString("msg").length() > 0);
    }

    // the events (eventType payloads) this call raises
    private List<JSONObject> events(String method, String json) throws Exception {
        return RYIMTestBase.events(host.call("voice", method, json));
    }

    private static String types(List<JSONObject> events) {
        StringBuilder sb = new StringBuilder();
        // A comma goes in front of every name except the first, so ["a","b"] becomes "a,b" and an
        // empty list becomes "".
        for (JSONObject e : events) sb.append(sb.length() == 0 ? "" : ",").append(e.getString("eventType"));
        return sb.toString();
    }

    private void login(String user) throws Exception {
        host.call("voice", "logout", "{}");
        // The user signs in after the previous one is logged out; ok fails the test if the login
        // is refused.
        ok("login", "{\"sdkAppId\":1400000001,\"userId\":\"" + user + "\",\"userSig\":\"sig\"}");
    }

    private void createRoom(int roomId, int seats) throws Exception {
        // Builds a room that needs requests to join, named "R" plus its id, for example R9301,
        // with cover "c.png" and the given number of seats.
        ok("createRoom", "{\"roomId\":" + roomId + ",\"roomParam\":{\"roomName\":\"R" + roomId + "\",\"seatCount\":" + seats
                + ",\"needRequest\":true,\"coverUrl\":\"c.png\"}}");
    }

    private static TRTCCloud trtc() {
        // Tests read the state this instance keeps, such as params, localAudio and the mute
        // fields, to see what each call did to TRTC.
        return TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initListenerDestroy() throws Exception {
        List<JSONObject> recs = host.call("voice", "setVoiceRoomListener", "{\"isUserVolume\":true}");
        assertTrue(recs.get(0).getBooleanValue("keepAlive"));
        assertTrue(recs.get(0).getJSONObject("data").getBooleanValue("status"));
        login("il-o");
        // Creating a room raises room info, seat list and then audience enter for the owner, in
        // that order.
        assertEquals("onRoomInfoChange,onSeatListChange,onAudienceEnter", types(events("createRoom",
                "{\"roomId\":9101,\"roomParam\":{\"roomName\":\"x\",\"seatCount\":1}}")));
        ok("removeVoiceRoomListener", "{}");
        // With the listener removed, taking a seat returns no events.
        assertEquals("", types(events("enterSeat", "{\"seatIndex\":0}")));
        ok("destroyRoom", "{}");
        ok("destroy", "{}");
        ok("init", "{}");
        host.call("voice", "setVoiceRoomListener", "{}");
        login("il-o");
        // After destroy and a fresh init, the listener has to be registered again before room
        // events come back.
        assertEquals("onRoomInfoChange,onSeatListChange,onAudienceEnter", types(events("createRoom",
                "{\"roomId\":9102,\"roomParam\":{\"roomName\":\"y\",\"seatCount\":1}}")));
    }

    @Test
    public void loginLogoutProfile() throws Exception {
        fails("login", "{\"userId\":\"lp-a\",\"userSig\":\"s\"}", 110, "sdkAppId和userId参数为必填");
        fails("login", "{\"sdkAppId\":1400000001,\"userId\":\"lp-a\"}", 110, "userSig参数为必填");
        // sdkAppId 0 is accepted as present, but the login still fails; only the kind of answer is
        // checked.
        fails("login", "{\"sdkAppId\":0,\"userId\":\"lp-a\",\"userSig\":\"s\"}");
        login("lp-b");
        // lp-b logs in once and sets its name, so getUserInfoList can return it later.
        ok("setSelfProfile", "{\"userName\":\"Bee\"}");
        login("lp-a");
        fails("setSelfProfile", "{}", 110, "userName和avatarUrl其中一个参数为必填");
        ok("setSelfProfile", "{\"userName\":\"Ann\",\"avatarUrl\":\"a.png\"}");
        // The list comes back in the order the ids were asked for; the avatar is returned under
        // userAvatar.
        JSONArray users = v("getUserInfoList", "{\"userIdList\":[\"lp-a\",\"lp-b\"]}").getJSONArray("userInfoList");
        assertEquals(2, users.size());
        assertEquals("Ann", users.getJSONObject(0).getString("userName"));
        assertEquals("a.png", users.getJSONObject(0).getString("userAvatar"));
        assertEquals("Bee", users.getJSONObject(1).getString("userName"));
        ok("logout", "{}");
        // Creating a room needs a logged-in user.
        fails("createRoom", "{\"roomId\":9201,\"roomParam\":{\"roomName\":\"x\",\"seatCount\":1}}");
        // signing in the user RYIM signed in keeps RYIM's IM config (its log listener)
        host.call("im", "init", "{sdkAppId:1400000001,docPath:'" + RYIMTestBase.DOC + "',config:{logLevel:2}}");
        host.call("im", "setLogListener", "{}");
        host.call("im", "login", "{userId:'lp-a',userSig:'s'}");
        ok("login", "{\"sdkAppId\":1400000001,\"userId\":\"lp-a\",\"userSig\":\"sig\"}");
        // The IM log line for lp-a reaching the voice logout's records shows that RYIM's log
        // listener is still registered.
        assertTrue(host.call("voice", "logout", "{}").toString().contains("logout lp-a"));
    }

    @Test
    public void rooms() throws Exception {
        login("rm-g");
        // rm-g logs in first, so the service knows it before it is used below.
        login("rm-o");
        ok("setSelfProfile", "{\"userName\":\"Owner\"}");
        fails("createRoom", "{\"roomId\":9301}", 110, "roomId和roomParam参数为必填");
        createRoom(9301, 2);
        // A second room with an existing id is refused.
        fails("createRoom", "{\"roomId\":9301,\"roomParam\":{\"roomName\":\"again\",\"seatCount\":1}}");
        JSONArray rooms = v("getRoomInfoList", "{\"roomIdList\":[9301,9399]}").getJSONArray("roomInfoList");
        assertEquals(1, rooms.size());
        JSONObject room = rooms.getJSONObject(0);
        assertEquals("R9301", room.getString("roomName"));
        assertEquals("c.png", room.getString("coverUrl"));
        assertEquals("rm-o", room.getString("ownerId"));
        assertEquals("Owner", room.getString("ownerName"));
        // The owner is the only member right after creation, so memberCount is 1, and TRTC has
        // entered room 9301.
        assertEquals(1, room.getIntValue("memberCount"));
        assertTrue(room.getBooleanValue("needRequest"));
        assertEquals(9301, trtc().params.roomId);

        login("rm-g");
        // rm-g's login logs the owner out, but the room stays, and needRequest reads the same for
        // a guest.
        assertTrue(v("getRoomInfoList", "{\"roomIdList\":[9301]}").getJSONArray("roomInfoList").getJSONObject(0).getBooleanValue("needRequest"));
        List<JSONObject> events = events("enterRoom", "{\"roomId\":9301}");
        assertEquals("onRoomInfoChange,onSeatListChange,onAudienceEnter", types(events));
        // The owner still counts as a member after logging out, so the guest's entry raises
        // memberCount to 2; the seat list has 2 seats as created.
        assertEquals(2, events.get(0).getJSONObject("roomInfo").getIntValue("memberCount"));
        assertEquals(2, events.get(1).getJSONArray("seatInfoList").size());
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtc().params.role);
        // With no id list, getUserInfoList returns the current room's members, here the owner and
        // the guest.
        JSONArray members = v("getUserInfoList", "{}").getJSONArray("userInfoList");
        assertEquals(2, members.size());
        fails("destroyRoom", "{}", -1, "only the room owner can do this");
        events = events("exitRoom", "{}");
        assertEquals("onAudienceExit", types(events));
        assertEquals("rm-g", events.get(0).getJSONObject("userInfo").getString("userId"));
        // Leaving the room clears the TRTC room params entirely.
        assertEquals(null, trtc().params);
        fails("exitRoom", "{}");
        fails("enterRoom", "{}", 110, "roomId参数为必填");
        fails("enterRoom", "{\"roomId\":9398}");

        login("rm-o");
        events("enterRoom", "{\"roomId\":9301}");
        events = events("destroyRoom", "{}");
        assertEquals("onRoomDestroy", types(events));
        // The destroy event gives the room id as a string.
        assertEquals("9301", events.get(0).getString("roomId"));
        assertEquals(0, v("getRoomInfoList", "{\"roomIdList\":[9301]}").getJSONArray("roomInfoList").size());
        login("rm-g");
        // A destroyed room cannot be entered.
        fails("enterRoom", "{\"roomId\":9301}");
    }

    @Test
    public void seats() throws Exception {
        login("st-g");
        // st-g sets a name now, so the pickSeat event can carry it later.
        ok("setSelfProfile", "{\"userName\":\"Guest\"}");
        login("st-o");
        createRoom(9401, 3);
        List<JSONObject> events = events("enterSeat", "{\"seatIndex\":0}");
        assertEquals("onSeatListChange,onAnchorEnterSeat", types(events));
        // Seat status 1 marks a taken seat; taking a seat makes the owner an anchor and starts
        // local audio.
        assertEquals(1, events.get(0).getJSONArray("seatInfoList").getJSONObject(0).getIntValue("status"));
        assertEquals("st-o", events.get(1).getJSONObject("userInfo").getString("userId"));
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc().params.role);
        assertTrue(trtc().localAudio);
        assertEquals("onSeatListChange,onSeatClose", types(events("closeSeat", "{\"seatIndex\":2,\"isClose\":true}")));
        events = events("muteSeat", "{\"seatIndex\":0,\"isMute\":true}");
        assertEquals("onSeatListChange,onSeatMute", types(events));
        assertTrue(events.get(1).getBooleanValue("isMute"));
        // Muting the seat the owner sits on also mutes local audio.
        assertTrue(trtc().localAudioMuted);
        events = events("pickSeat", "{\"seatIndex\":1,\"userId\":\"st-g\"}");
        assertEquals("onSeatListChange,onAnchorEnterSeat", types(events));
        assertEquals(1, events.get(1).getIntValue("index"));
        assertEquals("Guest", events.get(1).getJSONObject("userInfo").getString("userName"));
        // Picking a user the service does not know fails.
        fails("pickSeat", "{\"seatIndex\":2,\"userId\":\"st-x\"}");
        assertEquals("onSeatListChange,onAnchorLeaveSeat", types(events("kickSeat", "{\"seatIndex\":1}")));
        // Seat 1 is already empty after the kick, so kicking it again fails; seat 5 is out of
        // range for a room of 3 seats.
        fails("kickSeat", "{\"seatIndex\":1}");
        fails("enterSeat", "{\"seatIndex\":5}");
        fails("enterSeat", "{}", 110, "seatIndex参数为必填");

        login("st-g");
        // The second event of enterRoom is the seat list, which shows the owner muted on seat 0
        // and seat 2 closed, with status 2.
        JSONArray seats = events("enterRoom", "{\"roomId\":9401}").get(1).getJSONArray("seatInfoList");
        assertEquals("st-o", seats.getJSONObject(0).getString("userId"));
        assertTrue(seats.getJSONObject(0).getBooleanValue("mute"));
        assertEquals(2, seats.getJSONObject(2).getIntValue("status"));
        fails("enterSeat", "{\"seatIndex\":0}", -1, "seat 0 is taken");
        fails("enterSeat", "{\"seatIndex\":2}", -1, "seat 2 is closed");
        // Each seat-management call is tried by the guest and refused with the same owner-only
        // message.
        for (String call : new String[]{"pickSeat:{\"seatIndex\":1,\"userId\":\"st-g\"}", "kickSeat:{\"seatIndex\":0}",
                "muteSeat:{\"seatIndex\":0}", "closeSeat:{\"seatIndex\":1,\"isClose\":true}"}) {
            String[] p = call.split(":", 2);
            fails(p[0], p[1], -1, "only the room owner can do this");
        }
        // Seat 1, freed by the kick, can be taken; doing so makes the guest an anchor.
        assertEquals("onSeatListChange,onAnchorEnterSeat", types(events("enterSeat", "{\"seatIndex\":1}")));
        assertEquals(TRTCCloudDef.TRTCRoleAnchor, trtc().params.role);
        fails("enterSeat", "{\"seatIndex\":1}", -1, "already on seat 1");
        assertEquals("onSeatListChange,onAnchorLeaveSeat", types(events("leaveSeat", "{}")));
        assertEquals(TRTCCloudDef.TRTCRoleAudience, trtc().params.role);
        // Leaving the seat returns the role to audience and stops local audio.
        assertFalse(trtc().localAudio);
        fails("leaveSeat", "{}", -1, "not on a seat");
    }

    @Test
    public void audio() throws Exception {
        login("au-o");
        createRoom(9501, 1);
        ok("enterSeat", "{\"seatIndex\":0}");
        // quality 0 selects TRTC_AUDIO_QUALITY_SPEECH, and the setting is still there after the
        // microphone is stopped and started again.
        ok("setAudioQuality", "{\"quality\":0}");
        ok("stopMicrophone", "{}");
        assertFalse(trtc().localAudio);
        ok("startMicrophone", "{}");
        assertTrue(trtc().localAudio);
        assertEquals(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH, trtc().audioQuality);
        fails("setAudioQuality", "{}", 110, "quality参数为必填");
        ok("muteLocalAudio", "{\"isMute\":true}");
        assertTrue(trtc().localAudioMuted);
        ok("muteRemoteAudio", "{\"userId\":\"au-x\",\"isMute\":true}");
        assertTrue(trtc().remoteAudioMuted.contains("au-x"));
        fails("muteRemoteAudio", "{}", 110, "userId参数为必填");
        ok("muteAllRemoteAudio", "{\"isMute\":true}");
        assertTrue(trtc().allRemoteAudioMuted);
        ok("setSpeaker", "{\"isUseSpeaker\":false}");
        // Turning the speaker off routes audio to the earpiece.
        assertEquals(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE, trtc().audioRoute);
        ok("setAudioCaptureVolume", "{\"volume\":70}");
        ok("setAudioPlayoutVolume", "{\"volume\":40}");
        assertEquals(70, trtc().audioCaptureVolume);
        assertEquals(40, trtc().audioPlayoutVolume);
        fails("setAudioPlayoutVolume", "{}", 110, "volume参数为必填");
        ok("setVoiceEarMonitorEnable", "{\"enable\":true}");
        assertTrue(trtc().getAudioEffectManager().voiceEarMonitor);

        ok("muteLocalAudio", "{\"isMute\":false}");
        // Volume events are off unless the listener was registered with isUserVolume, so advancing
        // 600 ms returns nothing.
        assertEquals("", types(RYIMTestBase.events(host.advance(600))));
        host.call("voice", "setVoiceRoomListener", "{\"isUserVolume\":true}");
        List<JSONObject> events = RYIMTestBase.events(host.advance(600));
        // After re-registering with isUserVolume, the same 600 ms returns two volume updates, the
        // first for the seated owner.
        assertEquals("onUserVolumeUpdate,onUserVolumeUpdate", types(events));
        assertEquals("au-o", events.get(0).getString("userId"));
        ok("destroyRoom", "{}");
    }

    @Test
    public void roomMessages() throws Exception {
        login("ms-o");
        // Sending needs a room; creating one below puts the owner in it.
        fails("sendRoomTextMsg", "{\"msg\":\"early\"}", -1, "not in a room");
        ok("setSelfProfile", "{\"userName\":\"Mo\"}");
        createRoom(9601, 1);
        List<JSONObject> events = events("sendRoomTextMsg", "{\"msg\":\"hello\"}");
        events.addAll(events("sendRoomTextMsg", "{\"msg\":\"bye\"}"));
        events.addAll(events("sendRoomCustomMsg", "{\"cmd\":\"gift\",\"msg\":\"rose\"}"));
        // The sender gets its own messages back as events, in the order they were sent.
        assertEquals("onRecvRoomTextMsg,onRecvRoomTextMsg,onRecvRoomCustomMsg", types(events));
        assertEquals("hello", events.get(0).getString("message"));
        assertEquals("bye", events.get(1).getString("message"));
        assertEquals("gift", events.get(2).getString("cmd"));
        assertEquals("rose", events.get(2).getString("message"));
        // The custom message event carries the sender's profile name.
        assertEquals("Mo", events.get(2).getJSONObject("userInfo").getString("userName"));
        fails("sendRoomTextMsg", "{}", 110, "msg参数为必填");
        fails("sendRoomCustomMsg", "{\"cmd\":\"gift\"}", 110, "cmd和msg参数为必填");
        ok("destroyRoom", "{}");
    }

    @Test
    public void invitations() throws Exception {
        login("iv-g");
        // iv-g logs in first, so the service knows it as an invitee.
        login("iv-o");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            JSONObject answer = v("sendInvitation", "{\"cmd\":\"seat\",\"userId\":\"iv-g\",\"content\":\"c" + i + "\"}");
            assertTrue(answer.getBooleanValue("status"));
            // Each invitation gets its own id, which later calls use to address it.
            ids[i] = answer.getString("inviteId");
        }
        fails("sendInvitation", "{\"cmd\":\"seat\",\"userId\":\"iv-g\"}", 110, "cmd、userId和content参数为必填");
        // an invite the IM service refuses (unknown invitee) answers once, with the failure only
        List<JSONObject> replies = host.call("voice", "sendInvitation", "{\"cmd\":\"seat\",\"userId\":\"iv-nobody\",\"content\":\"c\"}");
        // The refused invite produces exactly one record, carrying a non-zero code and no success
        // answer before it.
        assertEquals(replies.toString(), 1, replies.size());
        assertNotEquals(0, replies.get(0).getJSONObject("data").getIntValue("code"));
        List<JSONObject> events = events("cancelInvitation", "{\"inviteId\":\"" + ids[2] + "\"}");
        assertEquals("onInvitationCancelled", types(events));
        // The cancelled invite's id comes back in the onInvitationCancelled event.
        assertEquals(ids[2], events.get(0).getString("id"));

        host.call("voice", "logout", "{}");
        events = events("login", "{\"sdkAppId\":1400000001,\"userId\":\"iv-g\",\"userSig\":\"sig\"}");
        // Logging in as the invitee delivers only the two invites that were not cancelled.
        assertEquals("onReceiveNewInvitation,onReceiveNewInvitation", types(events));
        for (JSONObject e : events) {
            assertEquals("iv-o", e.getString("inviter"));
            assertEquals("seat", e.getString("cmd"));
            // The order of the two invites is not fixed, so each content is matched to its id:
            // ids[0] to c0, the other to c1.
            assertEquals(e.getString("id").equals(ids[0]) ? "c0" : "c1", e.getString("content"));
        }
        assertNotEquals(events.get(0).getString("id"), events.get(1).getString("id"));
        // The invitee cannot cancel an invite it received.
        fails("cancelInvitation", "{\"inviteId\":\"" + ids[0] + "\"}");
        events = events("acceptInvitation", "{\"inviteId\":\"" + ids[0] + "\"}");
        assertEquals("onInviteeAccepted", types(events));
        assertEquals("iv-g", events.get(0).getString("invitee"));
        assertEquals("onInviteeRejected", types(events("rejectInvitation", "{\"inviteId\":\"" + ids[1] + "\"}")));
        // An invite that was already accepted cannot be accepted again, and the cancelled one
        // cannot be rejected.
        fails("acceptInvitation", "{\"inviteId\":\"" + ids[0] + "\"}");
        fails("rejectInvitation", "{\"inviteId\":\"" + ids[2] + "\"}");
        fails("acceptInvitation", "{}", 110, "inviteId参数为必填");
    }

    @Test
    public void licenceGuardedEffectsAndMusic() throws Exception {
        // Re-initialising with isServerAuth enables the licence check that every listed effect and
        // music call must fail.
        ok("init", "{\"isServerAuth\":true,\"sdkAppId\":1400000001}");
        String[] calls = {"enableVoiceEarMonitor:{\"enable\":true}", "setVoiceEarMonitorVolume:{\"volume\":50}",
                "setVoiceReverbType:{\"mode\":1}", "setVoiceChangerType:{\"mode\":2}", "setVoiceCaptureVolume:{\"volume\":50}",
                "setMusicListener:{\"id\":1}", "removeMusicListener:{\"id\":1}", "startPlayMusic:{\"id\":1,\"path\":\"a.mp3\"}",
                "stopPlayMusic:{\"id\":1}", "pausePlayMusic:{\"id\":1}", "resumePlayMusic:{\"id\":1}",
                "setMusicPublishVolume:{\"id\":1,\"volume\":50}", "setMusicPlayoutVolume:{\"id\":1,\"volume\":50}",
                "setAllMusicVolume:{\"volume\":50}", "setMusicPitch:{\"id\":1,\"pitch\":0.5}",
                "setMusicSpeedRate:{\"id\":1,\"speedRate\":1.5}", "getMusicCurrentPosInMS:{\"id\":1}",
                "seekMusicToPosInMS:{\"id\":1,\"pts\":100}", "getMusicDurationInMS:{\"path\":\"a.mp3\"}"};
        for (String call : calls) {
            String[] p = call.split(":", 2);
            fails(p[0], p[1], 110, REFUSED);
        }
        // Calls outside the guarded set still validate their own fields, so login reports the
        // missing userSig, not the refusal.
        fails("login", "{\"sdkAppId\":1400000001,\"userId\":\"lc-a\"}", 110, "userSig参数为必填");
    }
}
