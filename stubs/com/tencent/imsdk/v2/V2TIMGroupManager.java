// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.tencent.imsdk.v2.IMService.*;

public class V2TIMGroupManager {
    static final V2TIMGroupManager INSTANCE = new V2TIMGroupManager();
    // group types with their member limits and default add options
    private static final Map<String, int[]> TYPES = new HashMap<>();
    private static final int PAGE = 100;

    static {
        TYPES.put("Work", new int[]{200, V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID});
        TYPES.put("Public", new int[]{2000, V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH});
        TYPES.put("Meeting", new int[]{6000, V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY});
        TYPES.put("AVChatRoom", new int[]{100000, V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY});
    }

    /** The logged-in user's membership of the group, or null after failing. */
    private static Member mine(Object cb, String groupID) {
        Group g = ready(cb) ? group(cb, groupID) : null;
        return g == null ? null : self(cb, g);
    }

    private static boolean admin(Object cb, Member m) {
        return m.role >= 300 || fail(cb, E_PERMISSION, "only the owner or an admin may do this");
    }

    private static void enter(Group g, String op, List<String> ids) {
        tips(g, 1, op, ids, new ArrayList<>(), new ArrayList<>());
        groupEvent(g, l -> l.onMemberEnter(g.id, memberInfos(g, ids)));
    }

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        if (!ready(callback)) return;
        int[] type = TYPES.get(info.groupType);
        String id = empty(info.groupID) ? "@TGS#" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT) : info.groupID;
        if (type == null || empty(info.groupName)) {
            fail(callback, E_PARAM, "a group needs a type (Work, Public, Meeting, AVChatRoom) and a name");
            return;
        }
        if (live(id) != null) {
            fail(callback, E_CONFLICT, "group " + id + " exists");
            return;
        }
        List<V2TIMCreateGroupMemberInfo> members = memberList == null ? Collections.emptyList() : memberList;
        for (V2TIMCreateGroupMemberInfo m : members) {
            if (!user(callback, m.userID)) return;
            if (m.role != 200 && m.role != 300 || m.userID.equals(me)) {
                fail(callback, E_PARAM, "a member joins as member (200) or admin (300), the creator as owner");
                return;
            }
        }
        Group g = new Group();
        g.id = id;
        g.type = info.groupType;
        g.name = info.groupName;
        g.notification = info.notification;
        g.introduction = info.introduction;
        g.faceUrl = info.faceUrl;
        g.allMuted = info.isAllMuted();
        g.addOpt = info.addOpt != null ? info.addOpt : type[1];
        g.maxMembers = type[0];
        if (info.customInfo != null) g.custom.putAll(info.customInfo);
        g.createTime = g.infoTime = now();
        addMember(g, me, 400);
        for (V2TIMCreateGroupMemberInfo m : members) addMember(g, m.userID, m.role);
        groups.put(id, g);
        ok(callback, "createGroup " + id, id);
        groupEvent(g, l -> l.onGroupCreated(id));
    }

    void join(String groupID, String message, V2TIMCallback callback) {
        Group g = ready(callback) ? group(callback, groupID) : null;
        if (g == null) return;
        if (g.members.containsKey(me)) {
            fail(callback, E_CONFLICT, "already a member of " + groupID);
        } else if (g.type.equals("Work") || g.addOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID) {
            fail(callback, E_PERMISSION, "group " + groupID + " takes members only by invitation");
        } else if (g.members.size() >= g.maxMembers) {
            fail(callback, E_PERMISSION, "group " + groupID + " is full");
        } else if (g.addOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH) {
            groupApps.removeIf(a -> a.groupID.equals(groupID) && a.fromUser.equals(me) && a.handledBy == null);
            V2TIMGroupApplication a = new V2TIMGroupApplication();
            a.groupID = groupID;
            a.fromUser = me;
            a.requestMsg = message;
            a.addTime = now();
            groupApps.add(a);
            // The group's admins get no listener callback for this request here, whereas the SDK
            // calls onReceiveJoinApplication on their group listener.
            ok(callback, "joinGroup " + groupID + ": waiting for approval");
        } else {
            addMember(g, me, 200);
            ok(callback, "joinGroup " + groupID);
            enter(g, me, Collections.singletonList(me));
        }
    }

    void quit(String groupID, V2TIMCallback callback) {
        Member m = mine(callback, groupID);
        if (m == null) return;
        if (m.role == 400) {
            fail(callback, E_PERMISSION, "the owner cannot quit; transfer or dismiss the group");
            return;
        }
        Group g = groups.get(groupID);
        g.members.remove(me);
        ok(callback, "quitGroup " + groupID);
        // Quitting raises only the tips message here and no listener callback, whereas the SDK
        // reports the leaving member through onMemberLeave.
        tips(g, 3, me, Collections.singletonList(me), new ArrayList<>(), new ArrayList<>());
    }

    void dismiss(String groupID, V2TIMCallback callback) {
        Member m = mine(callback, groupID);
        if (m == null) return;
        if (m.role != 400) {
            fail(callback, E_PERMISSION, "only the owner can dismiss the group");
            return;
        }
        Group g = groups.get(groupID);
        ok(callback, "dismissGroup " + groupID);
        V2TIMGroupMemberInfo op = memberInfo(g, me);
        groupEvent(g, l -> l.onGroupDismissed(groupID, op));
        g.dismissed = true;
        groupApps.removeIf(a -> a.groupID.equals(groupID));
    }

    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        if (!ready(callback)) return;
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (Group g : joined()) list.add(groupInfo(g));
        ok(callback, "getJoinedGroupList", list);
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMGroupInfoResult> list = new ArrayList<>();
        for (String id : groupIDList) {
            Group g = live(id);
            list.add(g == null ? new V2TIMGroupInfoResult(E_GROUP, "unknown group: " + id, null)
                    : new V2TIMGroupInfoResult(0, "", groupInfo(g)));
        }
        ok(callback, "getGroupsInfo " + groupIDList, list);
    }

    public void searchGroups(V2TIMGroupSearchParam param, V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        if (!ready(callback)) return;
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (Group g : joined()) {
            if (matches(param.keywordList,
                    param.searchGroupID ? g.id : null, param.searchGroupName ? g.name : null)) list.add(groupInfo(g));
        }
        ok(callback, "searchGroups " + param.keywordList, list);
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        Member m = mine(callback, info.groupID);
        if (m == null || !admin(callback, m)) return;
        Group g = groups.get(info.groupID);
        if (info.groupType != null && !info.groupType.equals(g.type)) {
            fail(callback, E_PARAM, "the group type cannot change");
            return;
        }
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        if (info.groupName != null) changes.add(new V2TIMGroupChangeInfo(1, null, g.name = info.groupName, false));
        if (info.introduction != null) changes.add(new V2TIMGroupChangeInfo(2, null, g.introduction = info.introduction, false));
        if (info.notification != null) changes.add(new V2TIMGroupChangeInfo(3, null, g.notification = info.notification, false));
        if (info.faceUrl != null) changes.add(new V2TIMGroupChangeInfo(4, null, g.faceUrl = info.faceUrl, false));
        if (info.customInfo != null) {
            for (Map.Entry<String, byte[]> e : info.customInfo.entrySet()) {
                g.custom.put(e.getKey(), e.getValue());
                changes.add(new V2TIMGroupChangeInfo(6, e.getKey(), new String(e.getValue()), false));
            }
        }
        if (info.allMuted != null) changes.add(new V2TIMGroupChangeInfo(8, null, null, g.allMuted = info.allMuted));
        if (info.addOpt != null) g.addOpt = info.addOpt;
        g.infoTime = now();
        ok(callback, "setGroupInfo " + g.id);
        if (changes.isEmpty()) return;
        tips(g, 7, me, new ArrayList<>(), changes, new ArrayList<>());
        groupEvent(g, l -> l.onGroupInfoChanged(g.id, changes));
    }

    private void attributes(String groupID, Map<String, String> set, List<String> delete, boolean clear, V2TIMCallback cb) {
        if (mine(cb, groupID) == null) return;
        Group g = groups.get(groupID);
        if (clear) g.attrs.clear();
        if (delete != null) g.attrs.keySet().removeAll(delete);
        if (set != null) g.attrs.putAll(set);
        ok(cb, "group attributes " + groupID + " " + g.attrs.keySet());
        Map<String, String> copy = new LinkedHashMap<>(g.attrs);
        groupEvent(g, l -> l.onGroupAttributeChanged(groupID, copy));
    }

    public void initGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        attributes(groupID, attributes, null, true, callback);
    }

    public void setGroupAttributes(String groupID, HashMap<String, String> attributes, V2TIMCallback callback) {
        attributes(groupID, attributes, null, false, callback);
    }

    public void deleteGroupAttributes(String groupID, List<String> keys, V2TIMCallback callback) {
        attributes(groupID, null, keys, keys == null, callback);
    }

    public void getGroupAttributes(String groupID, List<String> keys, V2TIMValueCallback<Map<String, String>> callback) {
        if (mine(callback, groupID) == null) return;
        Map<String, String> map = new LinkedHashMap<>(groups.get(groupID).attrs);
        if (keys != null) map.keySet().retainAll(keys);
        ok(callback, "getGroupAttributes " + groupID, map);
    }

    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        Group g = ready(callback) ? group(callback, groupID) : null;
        // The count is 1 when the logged-in user is a member and 0 otherwise, not the number of
        // online members that the SDK reports.
        if (g != null) ok(callback, "getGroupOnlineMemberCount " + groupID, g.members.containsKey(me) ? 1 : 0);
    }

    // filter: 0 all, 1 owner, 2 admins, 4 common members; nextSeq: the offset of the page
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        if (mine(callback, groupID) == null) return;
        Group g = groups.get(groupID);
        List<V2TIMGroupMemberFullInfo> all = new ArrayList<>();
        for (Member m : g.members.values()) {
            if (filter == 0 || filter == 1 && m.role == 400 || filter == 2 && m.role == 300 || filter == 4 && m.role == 200) {
                all.add(memberInfo(g, m.id));
            }
        }
        int from = (int) Math.min(nextSeq, all.size()), to = Math.min(from + PAGE, all.size());
        ok(callback, "getGroupMemberList " + groupID, new V2TIMGroupMemberInfoResult(to < all.size() ? to : 0, new ArrayList<>(all.subList(from, to))));
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        if (mine(callback, groupID) == null) return;
        Group g = groups.get(groupID);
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (String id : memberList) if (g.members.containsKey(id)) list.add(memberInfo(g, id));
        ok(callback, "getGroupMembersInfo " + groupID, list);
    }

    public void searchGroupMembers(V2TIMGroupMemberSearchParam param, V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>> callback) {
        if (!ready(callback)) return;
        HashMap<String, List<V2TIMGroupMemberFullInfo>> result = new HashMap<>();
        for (Group g : joined()) {
            if (param.groupIDList != null && !param.groupIDList.contains(g.id)) continue;
            List<V2TIMGroupMemberFullInfo> found = new ArrayList<>();
            for (Member m : g.members.values()) {
                V2TIMGroupMemberFullInfo i = memberInfo(g, m.id);
                if (matches(param.keywordList, param.userID ? i.userID : null, param.nickName ? i.nickName : null,
                        param.remark ? i.friendRemark : null, param.nameCard ? i.nameCard : null)) found.add(i);
            }
            if (!found.isEmpty()) result.put(g.id, found);
        }
        ok(callback, "searchGroupMembers " + param.keywordList, result);
    }

    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        Member m = mine(callback, groupID);
        if (m == null) return;
        Member t = groups.get(groupID).members.get(info.userID);
        if (t == null) {
            fail(callback, E_NOT_FOUND, info.userID + " is not a member of " + groupID);
            return;
        }
        if (t != m && !admin(callback, m)) return;
        if (info.nameCard != null) t.nameCard = info.nameCard;
        if (info.customInfo != null) t.custom.putAll(info.customInfo);
        ok(callback, "setGroupMemberInfo " + groupID + " " + t.id);
    }

    /** The member to act on, when the logged-in user outranks it. */
    private static Member target(Object cb, String groupID, String userID) {
        Member m = mine(cb, groupID);
        if (m == null || !admin(cb, m)) return null;
        Member t = groups.get(groupID).members.get(userID);
        if (t == null) fail(cb, E_NOT_FOUND, userID + " is not a member of " + groupID);
        else if (t.role >= m.role) fail(cb, E_PERMISSION, "no permission over " + userID);
        else return t;
        return null;
    }

    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        Member t = target(callback, groupID, userID);
        if (t == null) return;
        Group g = groups.get(groupID);
        t.muteUntil = seconds > 0 ? now() + seconds : 0;
        ok(callback, "muteGroupMember " + groupID + " " + userID + " " + seconds);
        List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(new V2TIMGroupMemberChangeInfo(userID, seconds));
        tips(g, 8, me, Collections.singletonList(userID), new ArrayList<>(), changes);
        groupEvent(g, l -> l.onMemberInfoChanged(groupID, changes));
    }

    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        Member m = mine(callback, groupID);
        Group g = groups.get(groupID);
        if (m == null || !g.type.equals("Work") && !admin(callback, m)) return;
        if (g.type.equals("AVChatRoom")) {
            fail(callback, E_PERMISSION, "an AVChatRoom takes no invitations");
            return;
        }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<String> added = new ArrayList<>();
        for (String id : userList) {
            // A full group gives 0 (failed) here, whereas the SDK has a separate over-limit result
            // for a user who no longer fits.
            int r = g.members.containsKey(id) ? 2 : users.containsKey(id) && g.members.size() < g.maxMembers ? 1 : 0;
            if (r == 1) {
                addMember(g, id, 200);
                added.add(id);
            }
            results.add(new V2TIMGroupMemberOperationResult(id, r));
        }
        ok(callback, "inviteUserToGroup " + groupID + " " + added, results);
        if (added.isEmpty()) return;
        tips(g, 2, me, added, new ArrayList<>(), new ArrayList<>());
        groupEvent(g, l -> l.onMemberInvited(groupID, memberInfo(g, me), memberInfos(g, added)));
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        Member m = mine(callback, groupID);
        if (m == null || !admin(callback, m)) return;
        Group g = groups.get(groupID);
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<String> kicked = new ArrayList<>();
        for (String id : memberList) {
            Member t = g.members.get(id);
            boolean can = t != null && t.role < m.role;
            if (can) kicked.add(id);
            results.add(new V2TIMGroupMemberOperationResult(id, can ? 1 : 0));
        }
        List<V2TIMGroupMemberInfo> infos = memberInfos(g, kicked);
        g.members.keySet().removeAll(kicked);
        ok(callback, "kickGroupMember " + groupID + " " + kicked + " " + reason, results);
        if (kicked.isEmpty()) return;
        tips(g, 4, me, kicked, new ArrayList<>(), new ArrayList<>());
        groupEvent(g, l -> l.onMemberKicked(groupID, memberInfo(g, me), infos));
    }

    // role: 200 member, 300 admin; only the owner sets roles
    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        Member m = mine(callback, groupID);
        if (m == null) return;
        if (m.role != 400) {
            fail(callback, E_PERMISSION, "only the owner sets member roles");
            return;
        }
        Member t = target(callback, groupID, userID);
        if (t == null) return;
        if (role != 200 && role != 300) {
            fail(callback, E_PARAM, "a role is member (200) or admin (300)");
            return;
        }
        Group g = groups.get(groupID);
        t.role = role;
        ok(callback, "setGroupMemberRole " + groupID + " " + userID + " " + role);
        List<String> ids = Collections.singletonList(userID);
        tips(g, role == 300 ? 5 : 6, me, ids, new ArrayList<>(), new ArrayList<>());
        groupEvent(g, l -> {
            if (role == 300) l.onGrantAdministrator(groupID, memberInfo(g, me), memberInfos(g, ids));
            else l.onRevokeAdministrator(groupID, memberInfo(g, me), memberInfos(g, ids));
        });
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        Member m = mine(callback, groupID);
        if (m == null) return;
        Group g = groups.get(groupID);
        Member t = g.members.get(userID);
        if (m.role != 400) {
            fail(callback, E_PERMISSION, "only the owner can transfer the group");
        } else if (t == null || t == m) {
            fail(callback, E_NOT_FOUND, userID + " is not another member of " + groupID);
        } else {
            m.role = 200;
            t.role = 400;
            g.infoTime = now();
            ok(callback, "transferGroupOwner " + groupID + " " + userID);
            List<V2TIMGroupChangeInfo> changes = Collections.singletonList(new V2TIMGroupChangeInfo(5, null, userID, false));
            tips(g, 7, me, new ArrayList<>(), changes, new ArrayList<>());
            groupEvent(g, l -> l.onGroupInfoChanged(groupID, changes));
        }
    }

    /** Join requests for the groups the logged-in user administers. */
    private static List<V2TIMGroupApplication> applications() {
        List<V2TIMGroupApplication> list = new ArrayList<>();
        for (V2TIMGroupApplication a : groupApps) {
            Member m = member(a.groupID, me);
            if (m != null && m.role >= 300) list.add(a);
        }
        return list;
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        if (!ready(callback)) return;
        List<V2TIMGroupApplication> list = applications();
        int unread = 0;
        for (V2TIMGroupApplication a : list) if (a.handledBy == null && !a.readBy.contains(me)) unread++;
        ok(callback, "getGroupApplicationList", new V2TIMGroupApplicationResult(unread, list));
    }

    private void handle(V2TIMGroupApplication a, String reason, int result, V2TIMCallback cb) {
        if (!ready(cb)) return;
        if (a == null || !applications().contains(a)) {
            fail(cb, E_NOT_FOUND, "unknown group application");
            return;
        }
        Group g = groups.get(a.groupID);
        if (a.handledBy != null) {
            fail(cb, E_CONFLICT, "the application was handled already");
            return;
        }
        if (result == 1 && !g.members.containsKey(a.fromUser) && g.members.size() >= g.maxMembers) {
            fail(cb, E_PERMISSION, "group " + g.id + " is full");
            return;
        }
        a.handledBy = me;
        a.handledMsg = reason;
        a.result = result;
        // The applicant gets no onApplicationProcessed callback here, unlike in the SDK.
        ok(cb, (result == 1 ? "accept" : "refuse") + "GroupApplication " + g.id + " " + a.fromUser);
        if (result == 1 && !g.members.containsKey(a.fromUser)) {
            addMember(g, a.fromUser, 200);
            enter(g, a.fromUser, Collections.singletonList(a.fromUser));
        }
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, 1, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, 0, callback);
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        if (!ready(callback)) return;
        for (V2TIMGroupApplication a : applications()) a.readBy.add(me);
        ok(callback, "setGroupApplicationRead");
    }
}
