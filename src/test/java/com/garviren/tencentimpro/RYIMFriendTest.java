/*
 * Exercises the IM module's friend calls: adding, reading, editing, checking and deleting friends,
 * the ordered events a friend listener receives, friend applications under allowType 1, friend
 * groups and the blacklist. Each test uses user ids with its own prefix.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RYIMFriendTest extends RYIMTestBase {
    @Test
    public void friendsAreAddedReadChangedCheckedAndDeleted() throws Exception {
        as("fr_b");
        as("fr_c");
        as("fr_a");
        JSONObject r = ok("addFriend", "{userId:'fr_b',addType:0,friendRemark:'Bee',addWording:'hi',addSource:'AddSource_Type_search'}").getJSONObject("result");
        assertEquals(asList("fr_b", 0), asList(r.getString("userId"), r.getIntValue("resultCode")));
        ok("addFriend", "{userId:'fr_c',addType:1}");
        JSONArray list = ok("getFriendList", "{}").getJSONArray("infoList");
        // Friends are listed in the order they were added, and the remark given at add time is
        // kept.
        assertEquals(asList(asList("fr_b", "fr_c"), "Bee"), asList(values(list, "userId"), list.getJSONObject(0).getString("friendRemark")));
        ok("setFriendInfo", "{userId:'fr_c',friendRemark:'Cee',customInfo:{Tag_SNS_Custom_k:'v'}}");
        JSONArray info = ok("getFriendsInfo", "{userIdList:['fr_b','fr_c']}").getJSONArray("resultList");
        JSONObject c = info.getJSONObject(1).getJSONObject("friendInfo");
        // relation is 0 for fr_b, added with addType 0, and 1 for fr_c, added with addType 1; the
        // custom fields are read under the key firendCustomInfo exactly as the payload names it.
        assertEquals(asList(asList(0, 1), "Cee", "v"), asList(values(info, "relation"), c.getString("friendRemark"),
                c.getJSONObject("firendCustomInfo").getString("Tag_SNS_Custom_k")));
        assertEquals(asList(0, 1), values(ok("checkFriend", "{userIdList:['fr_b','fr_c'],checkType:0}").getJSONArray("resultList"), "relationType"));
        // deleteType 1 removes both entries, each with resultCode 0, and the list is left empty.
        assertEquals(asList(0, 0), values(ok("deleteFromFriendList", "{userIdList:['fr_b','fr_c'],deleteType:1}").getJSONArray("resultList"), "resultCode"));
        assertTrue(ok("getFriendList", "{}").getJSONArray("infoList").isEmpty());
    }

    @Test
    public void friendListenerGetsEveryFriendEvent() throws Exception {
        as("frl_b");
        as("frl_c");
        // After this allowType 1 call, the later addFriend to frl_c yields
        // onFriendApplicationListAdded rather than onFriendListAdded.
        ok("setSelfInfo", "{allowType:1}");
        as("frl_a");
        ok("setFriendListener", "{}");
        List<JSONObject> recs = new ArrayList<>();
        recs.addAll(call("addFriend", "{userId:'frl_b',addType:0}"));
        recs.addAll(call("setFriendInfo", "{userId:'frl_b',friendRemark:'Bee'}"));
        recs.addAll(call("deleteFromFriendList", "{userIdList:['frl_b'],deleteType:0}"));
        recs.addAll(call("addToBlackList", "{userIdList:['frl_b']}"));
        recs.addAll(call("deleteFromBlackList", "{userIdList:['frl_b']}"));
        recs.addAll(call("addFriend", "{userId:'frl_c',addWording:'hello'}"));
        recs.addAll(call("setFriendApplicationRead", "{}"));
        // This listing goes through ok and not into recs, so its answer adds no record; index 0 in
        // the next call then deletes frl_c's application, as ev.get(7) confirms.
        ok("getFriendApplicationList", "{}");
        recs.addAll(call("deleteFriendApplication", "{index:0}"));
        // The eight recorded calls are expected to produce these eight event types, in call order.
        assertEquals(asList("onFriendListAdded", "onFriendInfoChanged", "onFriendListDeleted", "onBlackListAdd", "onBlackListDeleted",
                "onFriendApplicationListAdded", "onFriendApplicationListRead", "onFriendApplicationListDeleted"), types(recs));
        List<JSONObject> ev = events(recs);
        // Additions carry full infoList entries, while deletions carry only userIdList, for
        // friends and the blacklist alike.
        assertEquals(asList("frl_b", "Bee", asList("frl_b"), "frl_b", asList("frl_b")), asList(ev.get(0).getJSONArray("infoList").getJSONObject(0).getString("userId"),
                ev.get(1).getJSONArray("infoList").getJSONObject(0).getString("friendRemark"), ev.get(2).getJSONArray("userIdList"),
                ev.get(3).getJSONArray("infoList").getJSONObject(0).getString("userId"), ev.get(4).getJSONArray("userIdList")));
        JSONObject app = ev.get(5).getJSONArray("applicationList").getJSONObject(0);
        // The application that frl_a sent shows type 0, whereas the applications fa_a receives in
        // the next test show type 1; the read event, ev.get(6), is not inspected.
        assertEquals(asList("frl_c", "hello", 0, asList("frl_c")), asList(app.getString("userId"), app.getString("addWording"), app.getIntValue("type"),
                ev.get(7).getJSONArray("userIdList")));
        ok("removeFriendListener", "{}");
        // Removing with an unknown listenerId still answers ok.
        ok("removeFriendListener", "{listenerId:'gone'}");
    }

    @Test
    public void friendApplicationsAreListedReadAcceptedRefusedAndDeleted() throws Exception {
        as("fa_a");
        ok("setSelfInfo", "{allowType:1}");
        for (String u : asList("fa_b", "fa_c", "fa_d")) {
            as(u);
            // Against allowType 1 the call itself succeeds but reports resultCode 6025 in its
            // result, and the request then appears as a pending application.
            assertEquals(6025, ok("addFriend", "{userId:'fa_a',addWording:'" + u + " here'}").getJSONObject("result").getIntValue("resultCode"));
        }
        as("fa_a");
        JSONObject l = ok("getFriendApplicationList", "{}");
        JSONArray apps = l.getJSONArray("applicationList");
        assertEquals(asList(3, asList("fa_b", "fa_c", "fa_d"), "fa_b here", 1), asList(l.getIntValue("unreadCount"), values(apps, "userId"),
                apps.getJSONObject(0).getString("addWording"), apps.getJSONObject(0).getIntValue("type")));
        ok("setFriendApplicationRead", "{}");
        assertEquals(0, ok("getFriendApplicationList", "{}").getIntValue("unreadCount"));
        // Indices refer to the list as last fetched and must not shift after handling: had
        // accepting entry 0 removed it in place, index 1 would name fa_d, yet refuse must return
        // fa_c.
        assertEquals("fa_b", ok("acceptFriendApplication", "{index:0,type:1}").getJSONObject("result").getString("userId"));
        assertEquals("fa_c", ok("refuseFriendApplication", "{index:1}").getJSONObject("result").getString("userId"));
        ok("deleteFriendApplication", "{index:2}");
        // Accepted, refused and deleted applications all leave the list, and only the accepted
        // sender becomes a friend.
        assertTrue(ok("getFriendApplicationList", "{}").getJSONArray("applicationList").isEmpty());
        assertEquals(asList("fa_b"), values(ok("getFriendList", "{}").getJSONArray("infoList"), "userId"));
    }

    @Test
    public void friendGroupsAreCreatedFilledRenamedAndDeleted() throws Exception {
        as("fg_b");
        as("fg_c");
        as("fg_a");
        ok("addFriend", "{userId:'fg_b',addType:1}");
        ok("addFriend", "{userId:'fg_c',addType:1}");
        assertEquals(asList(0), values(ok("createFriendGroup", "{groupName:'work',userIdList:['fg_b']}").getJSONArray("resultList"), "resultCode"));
        ok("addFriendsToFriendGroup", "{groupName:'work',userIdList:['fg_c']}");
        JSONObject g = ok("getFriendGroupList", "{groupNameList:['work']}").getJSONArray("groupList").getJSONObject(0);
        // userCount counts fg_b and fg_c, and friendList is a plain array of ids in the order they
        // were added.
        assertEquals(asList("work", 2, asList("fg_b", "fg_c")), asList(g.getString("groupName"), g.getIntValue("userCount"), g.getJSONArray("friendList")));
        ok("deleteFriendsFromFriendGroup", "{groupName:'work',userIdList:['fg_b']}");
        ok("renameFriendGroup", "{oldName:'work',newName:'team'}");
        ok("createFriendGroup", "{groupName:'tmp',userIdList:[]}");
        ok("deleteFriendGroup", "{groupNameList:['tmp']}");
        JSONArray groups = ok("getFriendGroupList", "{}").getJSONArray("groupList");
        // Without groupNameList every group is returned: only team remains, holding fg_c, because
        // the rename kept its members and tmp was created empty and then deleted.
        assertEquals(asList(asList("team"), asList("fg_c")), asList(values(groups, "groupName"), groups.getJSONObject(0).getJSONArray("friendList")));
    }

    @Test
    public void blacklistIsAddedReadAndCleared() throws Exception {
        as("bl_b");
        as("bl_c");
        as("bl_a");
        assertEquals(asList(0, 0), values(ok("addToBlackList", "{userIdList:['bl_b','bl_c']}").getJSONArray("resultList"), "resultCode"));
        // Blacklist entries read back in the order added, and deleting one leaves the other.
        assertEquals(asList("bl_b", "bl_c"), values(ok("getBlackList", "{}").getJSONArray("infoList"), "userId"));
        ok("deleteFromBlackList", "{userIdList:['bl_b']}");
        assertEquals(asList("bl_c"), values(ok("getBlackList", "{}").getJSONArray("infoList"), "userId"));
    }
}
