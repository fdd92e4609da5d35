/*
 * Exercises the IM module's group calls: creating, joining, quitting and dismissing groups, the
 * ordered events a group listener receives, group attributes and online count, member management,
 * and join applications. Results are read back through getGroupsInfo and the list calls, and each
 * test works on group and user ids of its own.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RYIMGroupTest extends RYIMTestBase {
    /**
     * Asks for one id and returns that entry of groupResultList, which holds resultCode and
     * groupInfo as read below.
     */
    private JSONObject groupInfo(String groupId) throws Exception {
        return ok("getGroupsInfo", "{groupIdList:['" + groupId + "']}").getJSONArray("groupResultList").getJSONObject(0);
    }

    @Test
    public void groupsAreCreatedJoinedQuitAndDismissed() throws Exception {
        as("gr_b");
        as("gr_c");
        as("gr_a");
        // Without a groupId the answer supplies one, and the rest of the test reuses it.
        String open = ok("createGroup", "{groupType:'Meeting',groupName:'Open'}").getString("groupId");
        ok("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'Team',groupId:'gr_w',introduction:'intro',groupAddOpt:0,"
                + "customInfo:{k:'v'}},memberList:[{userId:'gr_b',role:0},{userId:'gr_c',role:1}]}");
        JSONArray joined = ok("getJoinedGroupList", "{}").getJSONArray("groupList");
        assertEquals(new HashSet<>(asList("Open", "Team")), new HashSet<>(asList(joined.getJSONObject(0).getString("groupName"),
                joined.getJSONObject(1).getString("groupName"))));
        ok("setGroupInfo", "{groupId:'gr_w',groupName:'Team 2',notification:'note',allMuted:true}");
        JSONArray res = ok("getGroupsInfo", "{groupIdList:['gr_w','" + open + "']}").getJSONArray("groupResultList");
        JSONObject w = res.getJSONObject(0).getJSONObject("groupInfo");
        // setGroupInfo changes only the fields it is given, so intro, customInfo and groupAddOpt
        // survive. memberCount 3 is gr_a plus the two listed members, role 2 is the owner gr_a's
        // own role, and results follow the order of groupIdList.
        assertEquals(asList("Team 2", "note", true, "intro", "gr_a", 3, 0, "v", 2), asList(w.getString("groupName"), w.getString("notification"),
                w.getBoolean("allMuted"), w.getString("introduction"), w.getString("owner"), w.getIntValue("memberCount"),
                w.getIntValue("groupAddOpt"), w.getJSONObject("customInfo").getString("k"), w.getIntValue("role")));
        assertEquals("Meeting", res.getJSONObject(1).getJSONObject("groupInfo").getString("groupType"));
        as("gr_b");
        // Joining the Meeting group takes effect at once, unlike the Public group in the
        // applications test, where a join files an application.
        ok("joinGroup", "{groupId:'" + open + "',msg:'hi'}");
        ok("quitGroup", "{groupId:'gr_w'}");
        joined = ok("getJoinedGroupList", "{}").getJSONArray("groupList");
        // After quitting gr_w, the joined list must hold only the Open group.
        assertEquals(asList(open), asList(joined.getJSONObject(0).getString("groupId")));
        assertEquals(1, joined.size());
        as("gr_a");
        ok("dismissGroup", "{groupId:'" + open + "'}");
        // A dismissed group answers resultCode 10010 in getGroupsInfo instead of failing the call,
        // and its id can then be used to create a group again.
        assertEquals(10010, groupInfo(open).getIntValue("resultCode"));
        ok("createGroup", "{groupType:'Meeting',groupName:'Open again',groupId:'" + open + "'}");
    }

    @Test
    public void groupListenerGetsEveryGroupEvent() throws Exception {
        as("gl_b");
        as("gl_c");
        as("gl_a");
        ok("setGroupListener", "{}");
        // The listener is set twice, yet the expected types below still list one entry per call.
        ok("setGroupListener", "{}");
        List<JSONObject> recs = new ArrayList<>();
        recs.addAll(call("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'GL',groupId:'gl_g'},memberList:[{userId:'gl_b',role:0}]}"));
        recs.addAll(call("inviteUserToGroup", "{groupId:'gl_g',userIdList:['gl_c']}"));
        recs.addAll(call("setGroupMemberRole", "{groupId:'gl_g',userId:'gl_c',role:1}"));
        recs.addAll(call("setGroupMemberRole", "{groupId:'gl_g',userId:'gl_c',role:0}"));
        recs.addAll(call("muteGroupMember", "{groupId:'gl_g',userId:'gl_b',seconds:60}"));
        recs.addAll(call("setGroupInfo", "{groupId:'gl_g',groupName:'GL2'}"));
        recs.addAll(call("setGroupAttributes", "{groupId:'gl_g',attributes:{k:'v'}}"));
        recs.addAll(call("kickGroupMember", "{groupId:'gl_g',memberList:['gl_c'],reason:'bye'}"));
        recs.addAll(call("dismissGroup", "{groupId:'gl_g'}"));
        // Created through ok, outside recs, so no onGroupCreated for gl_m appears in the expected
        // list.
        ok("createGroup", "{groupType:'Meeting',groupName:'GLM',groupId:'gl_m'}");
        as("gl_b");
        recs.addAll(call("joinGroup", "{groupId:'gl_m',msg:'hi'}"));
        // Role 1 yields onGrantAdministrator, and role 0 afterwards yields onRevokeAdministrator;
        // muting yields onMemberInfoChanged.
        assertEquals(asList("onGroupCreated", "onMemberInvited", "onGrantAdministrator", "onRevokeAdministrator", "onMemberInfoChanged",
                "onGroupInfoChanged", "onGroupAttributeChanged", "onMemberKicked", "onGroupDismissed", "onMemberEnter"), types(recs));
        List<JSONObject> ev = events(recs);
        // opUser is gl_a, the caller of inviteUserToGroup, and memberList holds only the invitee.
        assertEquals(asList("gl_g", "gl_a", asList("gl_c")), asList(ev.get(1).getString("groupId"),
                ev.get(1).getJSONObject("opUser").getString("userId"), values(ev.get(1).getJSONArray("memberList"), "userId")));
        JSONObject mute = ev.get(4).getJSONArray("groupMemberChangeInfoList").getJSONObject(0);
        // muteTime carries the 60 seconds passed in, as a long.
        assertEquals(asList("gl_b", 60L), asList(mute.getString("userId"), mute.getLongValue("muteTime")));
        JSONObject change = ev.get(5).getJSONArray("groupChangeInfoList").getJSONObject(0);
        // A rename shows up as a change entry of type 0 with the new name as its value.
        assertEquals(asList(0, "GL2"), asList(change.getIntValue("type"), change.getString("value")));
        assertEquals("v", ev.get(6).getJSONObject("groupAttributeMap").getString("k"));
        assertEquals(asList("gl_c"), values(ev.get(7).getJSONArray("memberList"), "userId"));
        assertEquals(asList("gl_m", asList("gl_b")), asList(ev.get(9).getString("groupId"), values(ev.get(9).getJSONArray("memberList"), "userId")));
        ok("removeGroupListener", "{}");
        ok("removeGroupListener", "{listenerId:'gone'}");
    }

    @Test
    public void groupAttributesAndOnlineCount() throws Exception {
        as("ga_b");
        as("ga_a");
        ok("createGroupWithMemberList", "{groupInfo:{groupType:'Work',groupName:'GA',groupId:'ga_g'},memberList:[{userId:'ga_b',role:0}]}");
        ok("initGroupAttributes", "{groupId:'ga_g',attributes:{a:'1',b:'2'}}");
        ok("setGroupAttributes", "{groupId:'ga_g',attributes:{c:'3'}}");
        ok("deleteGroupAttributes", "{groupId:'ga_g',keyList:['a']}");
        // The exact string is compared, so both the entry order (b, then c) and the field order
        // (value, then key) matter; init set a and b, setGroupAttributes added c without dropping
        // b, and deleting a left two entries.
        assertEquals("[{\"value\":\"2\",\"key\":\"b\"},{\"value\":\"3\",\"key\":\"c\"}]",
                ok("getGroupAttributes", "{groupId:'ga_g'}").getJSONArray("attributeList").toJSONString());
        assertEquals(1, ok("getGroupAttributes", "{groupId:'ga_g',keyList:['c']}").getJSONArray("attributeList").size());
        // The group has two members, yet the expected online count is 1.
        assertEquals(1, ok("getGroupOnlineMemberCount", "{groupId:'ga_g'}").getIntValue("count"));
    }

    @Test
    public void groupMembersAreListedChangedAndManaged() throws Exception {
        as("gm_b");
        as("gm_c");
        as("gm_a");
        ok("createGroup", "{groupType:'Work',groupName:'GM',groupId:'gm_g'}");
        JSONArray r = ok("inviteUserToGroup", "{groupId:'gm_g',userIdList:['gm_b','gm_c','gm_nobody']}").getJSONArray("resultList");
        // gm_nobody, an id never passed to as, gets result 0, while the two real users get 1.
        assertEquals(asList(1, 1, 0), asList(r.getJSONObject(0).getIntValue("result"), r.getJSONObject(1).getIntValue("result"), r.getJSONObject(2).getIntValue("result")));
        JSONObject all = ok("getGroupMemberList", "{groupId:'gm_g',filter:0,nextSeq:0}");
        // filter 0 lists all members: the creator first, then the invitees in invite order.
        assertEquals(asList("gm_a", "gm_b", "gm_c"), values(all.getJSONArray("memberList"), "userId"));
        assertEquals(2, ok("getGroupMembersInfo", "{groupId:'gm_g',memberList:['gm_b','gm_c']}").getJSONArray("memberList").size());
        ok("setGroupMemberInfo", "{groupId:'gm_g',info:{userId:'gm_b',nameCard:'Bee',customInfo:{k:'v'}}}");
        ok("muteGroupMember", "{groupId:'gm_g',userId:'gm_b',seconds:60}");
        ok("setGroupMemberRole", "{groupId:'gm_g',userId:'gm_c',role:1}");
        JSONObject b = ok("getGroupMembersInfo", "{groupId:'gm_g',memberList:['gm_b']}").getJSONArray("memberList").getJSONObject(0);
        assertEquals(asList("Bee", "v", 0), asList(b.getString("nameCard"), b.getJSONObject("customInfo").getString("k"), b.getIntValue("role")));
        // muteUntil is an epoch time in seconds, hence the comparison with milliseconds divided by
        // 1000.
        assertTrue(b.getLongValue("muteUntil") > System.currentTimeMillis() / 1000);
        JSONArray admins = ok("getGroupMemberList", "{groupId:'gm_g',filter:2,nextSeq:0}").getJSONArray("memberList");
        assertEquals(asList(asList("gm_c"), 1), asList(values(admins, "userId"), admins.getJSONObject(0).getIntValue("role")));
        assertEquals(1, ok("kickGroupMember", "{groupId:'gm_g',memberList:['gm_b'],reason:'spam'}").getJSONArray("resultList").getJSONObject(0).getIntValue("result"));
        ok("transferGroupOwner", "{groupId:'gm_g',userId:'gm_c'}");
        JSONObject info = groupInfo("gm_g").getJSONObject("groupInfo");
        // After the transfer gm_c owns the group and the caller gm_a's role is 0; memberCount 2
        // reflects the kick of gm_b.
        assertEquals(asList("gm_c", 2, 0), asList(info.getString("owner"), info.getIntValue("memberCount"), info.getIntValue("role")));
    }

    @Test
    public void groupApplicationsAreListedReadAcceptedAndRefused() throws Exception {
        as("ap_b");
        as("ap_c");
        as("ap_a");
        ok("createGroup", "{groupType:'Public',groupName:'AP',groupId:'ap_g'}");
        as("ap_b");
        // Joining a Public group files an application instead of adding the member, as the later
        // member check shows for the refused ap_c.
        ok("joinGroup", "{groupId:'ap_g',msg:'let me in'}");
        as("ap_c");
        ok("joinGroup", "{groupId:'ap_g',msg:'me too'}");
        as("ap_a");
        JSONObject l = ok("getGroupApplicationList", "{}");
        JSONArray apps = l.getJSONArray("applicationList");
        // Applications are listed in join order and stay unread until marked, with handleStatus 0
        // before they are handled.
        assertEquals(asList(2, "ap_b", "let me in", "ap_g", 0, "ap_c"), asList(l.getIntValue("unreadCount"), apps.getJSONObject(0).getString("fromUser"),
                apps.getJSONObject(0).getString("requestMsg"), apps.getJSONObject(0).getString("groupId"), apps.getJSONObject(0).getIntValue("handleStatus"),
                apps.getJSONObject(1).getString("fromUser")));
        ok("setGroupApplicationRead", "{}");
        assertEquals(0, ok("getGroupApplicationList", "{}").getIntValue("unreadCount"));
        ok("acceptGroupApplication", "{index:0,reason:'welcome'}");
        ok("refuseGroupApplication", "{index:1,reason:'full'}");
        // getGroupMembersInfo leaves out ap_c, who was refused, rather than failing the call.
        assertEquals(asList("ap_b"), values(ok("getGroupMembersInfo", "{groupId:'ap_g',memberList:['ap_b','ap_c']}").getJSONArray("memberList"), "userId"));
        apps = ok("getGroupApplicationList", "{}").getJSONArray("applicationList");
        // Handled applications stay in the list with handleStatus 2: handleResult 0 marks the
        // accepted one, whose reason comes back as handleMsg, and 1 marks the refused one.
        assertEquals(asList(2, 0, "welcome", 2, 1), asList(apps.getJSONObject(0).getIntValue("handleStatus"), apps.getJSONObject(0).getIntValue("handleResult"),
                apps.getJSONObject(0).getString("handleMsg"), apps.getJSONObject(1).getIntValue("handleStatus"), apps.getJSONObject(1).getIntValue("handleResult")));
    }
}
