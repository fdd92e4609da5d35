/*
 * Tests invitation signaling: one-to-one and group invites, cancel, accept and reject, and invites
 * read back from history through getSignalingInfo. It also covers invites delivered at login, an
 * invite added through addInvitedSignaling, and the timeout, accepted, rejected and cancelled
 * events a listener sees.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;

public class RYIMSignalingTest extends RYIMTestBase {
    @Test
    public void invitesAreSentAnsweredCancelledAndRead() throws Exception {
        as("sg_c");
        as("sg_b");
        as("sg_a");
        ok("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'SG',groupId:'sg_g'},memberList:[{userId:'sg_b',role:0},{userId:'sg_c',role:0}]}");
        // i1 has timeout 0. i2 is cancelled right away, so it is not among the invites delivered
        // to sg_b later.
        String i1 = ok("invite", "{invitee:'sg_b',data:'call',timeout:0,offlinePushInfo:{title:'Call',desc:'from a'}}").getString("inviteId");
        String i2 = ok("invite", "{invitee:'sg_b',data:'call 2'}").getString("inviteId");
        ok("cancel", "{inviteId:'" + i2 + "',data:'never mind'}");
        String i3 = ok("inviteInGroup", "{groupId:'sg_g',inviteeList:['sg_b','sg_c'],data:'meet'}").getString("inviteId");
        JSONArray sent = ok("getC2CHistoryMessageList", "{userId:'sg_b',count:2}").getJSONArray("messageList");
        // The second of the two newest C2C messages to sg_b is expected to carry invite i1 with
        // actionType 0.
        JSONObject info = ok("getSignalingInfo", "{msgId:'" + sent.getJSONObject(1).getString("msgId") + "'}").getJSONObject("signalingInfo");
        assertEquals(asList(i1, "sg_a", asList("sg_b"), "call", 0), asList(info.getString("inviteId"), info.getString("inviter"),
                info.getJSONArray("inviteeList"), info.getString("data"), info.getIntValue("actionType")));

        im("logout", "{}");
        ok("setSignalingListener", "{}");
        // Logging in as sg_b with the listener set delivers two onReceiveNewInvitation events, for
        // i1 and group invite i3.
        List<JSONObject> recs = call("login", "{userId:'sg_b',userSig:'sig'}");
        List<JSONObject> ev = events(recs);
        assertEquals(asList("onReceiveNewInvitation", "onReceiveNewInvitation"), types(recs));
        // The order of the two events is not fixed, so the group invite is picked by its id and
        // both ids are compared as a set.
        JSONObject g = ev.get(ev.get(0).getString("inviteId").equals(i3) ? 0 : 1);
        assertEquals(new HashSet<>(asList(i1, i3)), new HashSet<>(asList(ev.get(0).getString("inviteId"), ev.get(1).getString("inviteId"))));
        assertEquals(asList("sg_g", asList("sg_b", "sg_c"), "meet"), asList(g.getString("groupId"), g.getJSONArray("inviteeList"), g.getString("data")));
        ok("accept", "{inviteId:'" + i1 + "',data:'ok'}");
        ok("reject", "{inviteId:'" + i3 + "',data:'busy'}");
        // Accepting the cancelled i2 fails with 6020.
        fails(6020, null, "accept", "{inviteId:'" + i2 + "',data:'too late'}");
        // An invite added this way can then be accepted like one received normally.
        ok("addInvitedSignaling", "{inviteId:'sg_push1',inviter:'sg_a',inviteeList:['sg_b'],data:'from push',actionType:0,timeout:30}");
        ok("accept", "{inviteId:'sg_push1',data:'ok'}");
        ok("removeSignalingListener", "{}");
    }

    @Test
    public void signalingListenerGetsEveryInvitationEvent() throws Exception {
        as("sgl_b");
        as("sgl_a");
        ok("setSignalingListener", "{}");
        String i1 = ok("invite", "{invitee:'sgl_b',data:'ring',timeout:5}").getString("inviteId");
        // The records from host.advance(6000) must hold the timeout event for i1, with its invitee
        // list.
        JSONObject e = events(host.advance(6000)).get(0);
        assertEquals(asList("onInvitationTimeout", i1, asList("sgl_b")), asList(e.getString("eventType"), e.getString("inviteId"), e.getJSONArray("inviteeList")));
        // Inviting oneself (sgl_a) delivers onReceiveNewInvitation in this call's own records, and
        // that inviteId is accepted next.
        List<JSONObject> recs = call("invite", "{invitee:'sgl_a',data:'note to self'}");
        assertEquals(asList("onReceiveNewInvitation"), types(recs));
        String i2 = events(recs).get(0).getString("inviteId");
        assertEquals(asList("onInviteeAccepted"), types(call("accept", "{inviteId:'" + i2 + "',data:'yes'}")));
        String i3 = ok("invite", "{invitee:'sgl_a',data:'n2'}").getString("inviteId");
        // Each answer yields exactly one event: accepted first, then rejected here.
        assertEquals(asList("onInviteeRejected"), types(call("reject", "{inviteId:'" + i3 + "',data:'no'}")));
        String i4 = ok("invite", "{invitee:'sgl_a',data:'n3'}").getString("inviteId");
        e = events(call("cancel", "{inviteId:'" + i4 + "',data:'drop'}")).get(0);
        // The cancel event carries the inviter sgl_a and the cancel data.
        assertEquals(asList("onInvitationCancelled", i4, "sgl_a", "drop"), asList(e.getString("eventType"), e.getString("inviteId"), e.getString("inviter"), e.getString("data")));
        ok("removeSignalingListener", "{}");
    }
}
