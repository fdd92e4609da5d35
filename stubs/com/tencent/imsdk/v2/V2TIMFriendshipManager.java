// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.tencent.imsdk.v2.IMService.*;

public class V2TIMFriendshipManager {
    /**
     * The SDK hands this manager out through V2TIMManager.getFriendshipManager() and keeps friend
     * data on its server; this stub uses one static instance and keeps all friend, group,
     * application and blacklist state in IMService's static fields.
     */
    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();

    public void addFriendListener(V2TIMFriendshipListener listener) { friendListeners.add(listener); }
    public void removeFriendListener(V2TIMFriendshipListener listener) { friendListeners.remove(listener); }
    private static Map<String, V2TIMFriendInfo> list(String user) { return of(friends, user); }

    // 0 none, 1 in my list only, 2 in their list only, 3 both ways
    private static int relation(String userID) {
        return (list(me).containsKey(userID) ? 1 : 0) + (list(userID).containsKey(me) ? 2 : 0);
    }

    /** Puts friend into owner's list; the entry, or null when it was there already. */
    private static V2TIMFriendInfo befriend(String owner, String friend, String remark, String group) {
        if (list(owner).containsKey(friend)) return null;
        V2TIMFriendInfo f = new V2TIMFriendInfo();
        f.owner = owner;
        f.userID = friend;
        f.friendRemark = remark;
        list(owner).put(friend, f);
        if (!empty(group)) of(friendGroups, owner).computeIfAbsent(group, k -> new LinkedHashSet<>()).add(friend);
        return f;
    }

    private static boolean unfriend(String owner, String friend) {
        for (Set<String> g : of(friendGroups, owner).values()) g.remove(friend);
        return list(owner).remove(friend) != null;
    }

    private static void added(V2TIMFriendInfo f) {
        if (f != null) emit(friendListeners, l -> l.onFriendListAdded(Collections.singletonList(f)));
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (ready(callback)) ok(callback, "getFriendList", new ArrayList<>(list(me).values()));
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMFriendInfo f = list(me).get(id);
            if (f == null && users.containsKey(id)) f = entry(id);
            results.add(f == null ? new V2TIMFriendInfoResult(E_NOT_FOUND, "unknown user: " + id, 0, null)
                    : new V2TIMFriendInfoResult(0, "", relation(id), f));
        }
        ok(callback, "getFriendsInfo " + userIDList, results);
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        if (!ready(callback)) return;
        V2TIMFriendInfo f = list(me).get(info.userID);
        if (f == null) {
            fail(callback, E_NOT_FOUND, info.userID + " is not a friend");
            return;
        }
        if (info.friendRemark != null) f.friendRemark = info.friendRemark;
        if (info.friendCustomInfo != null) {
            Map<String, byte[]> custom = f.getFriendCustomInfo();
            custom.putAll(info.friendCustomInfo);
            f.friendCustomInfo = custom;
        }
        ok(callback, "setFriendInfo " + f.userID);
        emit(friendListeners, l -> l.onFriendInfoChanged(Collections.singletonList(f)));
    }

    public void searchFriends(V2TIMFriendSearchParam param, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        for (V2TIMFriendInfo f : list(me).values()) {
            if (matches(param.keywordList, param.userID ? f.userID : null, param.nickName ? users.get(f.userID).nickName : null,
                    param.remark ? f.friendRemark : null)) results.add(new V2TIMFriendInfoResult(0, "", relation(f.userID), f));
        }
        ok(callback, "searchFriends " + param.keywordList, results);
    }

    // the target's allow type decides: 0 added at once, 1 an application waits for its answer, 2 refused
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String id = application.userID;
        if (!ready(callback) || !user(callback, id)) return;
        if (id.equals(me)) {
            fail(callback, E_PARAM, "you cannot add yourself");
            return;
        }
        int code = 0;
        String info = "";
        V2TIMFriendApplication sent = new V2TIMFriendApplication();
        int allow = users.get(id).getAllowType();
        if (list(me).containsKey(id)) {
            code = E_CONFLICT;
            info = id + " is already a friend";
        } else if (blacklist(id).contains(me) || blacklist(me).contains(id) || allow == 2) {
            code = E_PERMISSION;
            info = id + " takes no friend request from you";
        } else if (allow == 1) {
            code = E_PENDING;
            info = "waiting for " + id + " to accept";
            friendApps.removeIf(a -> a.from.equals(me) && a.request.userID.equals(id));
            sent.request = application;
            sent.from = me;
            sent.addTime = now();
            friendApps.add(sent);
        }
        ok(callback, "addFriend " + id + ": " + code, new V2TIMFriendOperationResult(id, code, info));
        if (code == E_PENDING) {
            emit(friendListeners, l -> l.onFriendApplicationListAdded(Collections.singletonList(sent)));
        } else if (code == 0) {
            added(befriend(me, id, application.friendRemark, application.friendGroup));
            if (application.addType == 2) befriend(id, me, null, null);
        }
    }

    // deleteType: 1 from my list, 2 both ways
    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        for (String id : userIDList) {
            boolean mine = unfriend(me, id);
            if (deleteType == 2) unfriend(id, me);
            if (mine) deleted.add(id);
            results.add(mine ? new V2TIMFriendOperationResult(id, 0, "") : new V2TIMFriendOperationResult(id, E_NOT_FOUND, id + " is not a friend"));
        }
        ok(callback, "deleteFromFriendList " + deleted, results);
        if (!deleted.isEmpty()) emit(friendListeners, l -> l.onFriendListDeleted(deleted));
    }

    // checkType: 1 my list only, 2 both ways
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendCheckResult> results = new ArrayList<>();
        for (String id : userIDList) {
            results.add(!users.containsKey(id) ? new V2TIMFriendCheckResult(id, E_NOT_FOUND, "unknown user: " + id, 0)
                    : new V2TIMFriendCheckResult(id, 0, "", checkType == 1 ? relation(id) & 1 : relation(id)));
        }
        ok(callback, "checkFriend " + userIDList, results);
    }

    private static List<V2TIMFriendApplication> applications() {
        List<V2TIMFriendApplication> list = new ArrayList<>();
        for (V2TIMFriendApplication a : friendApps) if (a.from.equals(me) || a.request.userID.equals(me)) list.add(a);
        return list;
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendApplication> list = applications();
        int unread = 0;
        for (V2TIMFriendApplication a : list) if (a.getType() == 1 && !a.read) unread++;
        ok(callback, "getFriendApplicationList", new V2TIMFriendApplicationResult(unread, list));
    }

    /** Removes an application to or from the logged-in user (incoming only when asked); its other party, or null. */
    private static String take(Object cb, V2TIMFriendApplication a, boolean incoming) {
        if (!ready(cb)) return null;
        if (a == null || !applications().contains(a) || incoming && a.getType() != 1) {
            fail(cb, E_NOT_FOUND, "unknown friend application");
            return null;
        }
        friendApps.remove(a);
        return a.getUserID();
    }

    private static void deleted(String id) {
        emit(friendListeners, l -> l.onFriendApplicationListDeleted(Collections.singletonList(id)));
    }

    // acceptType: 0 agree (the applicant gets me as a friend), 1 agree and add (both ways)
    public void acceptFriendApplication(V2TIMFriendApplication application, int acceptType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String id = take(callback, application, true);
        if (id == null) return;
        befriend(id, me, application.request.friendRemark, application.request.friendGroup);
        ok(callback, "acceptFriendApplication " + id, new V2TIMFriendOperationResult(id, 0, ""));
        deleted(id);
        if (acceptType == 1) added(befriend(me, id, null, null));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        String id = take(callback, application, true);
        if (id == null) return;
        ok(callback, "refuseFriendApplication " + id, new V2TIMFriendOperationResult(id, 0, ""));
        deleted(id);
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        String id = take(callback, application, false);
        if (id == null) return;
        ok(callback, "deleteFriendApplication " + id);
        deleted(id);
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        if (!ready(callback)) return;
        for (V2TIMFriendApplication a : applications()) if (a.getType() == 1) a.read = true;
        ok(callback, "setFriendApplicationRead");
        emit(friendListeners, V2TIMFriendshipListener::onFriendApplicationListRead);
    }

    public void addToBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> unfriended = new ArrayList<>();
        List<V2TIMFriendInfo> blocked = new ArrayList<>();
        for (String id : userIDList) {
            if (!users.containsKey(id) || id.equals(me)) {
                results.add(new V2TIMFriendOperationResult(id, E_PARAM, "cannot block " + id));
                continue;
            }
            if (unfriend(me, id)) unfriended.add(id);
            unfriend(id, me);
            if (blacklist(me).add(id)) blocked.add(entry(id));
            results.add(new V2TIMFriendOperationResult(id, 0, ""));
        }
        ok(callback, "addToBlackList " + userIDList, results);
        if (!unfriended.isEmpty()) emit(friendListeners, l -> l.onFriendListDeleted(unfriended));
        if (!blocked.isEmpty()) emit(friendListeners, l -> l.onBlackListAdd(blocked));
    }

    /** An entry holding only the user, for one in no friend list of the logged-in user. */
    private static V2TIMFriendInfo entry(String id) {
        V2TIMFriendInfo f = new V2TIMFriendInfo();
        f.userID = id;
        return f;
    }

    public void deleteFromBlackList(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> removed = new ArrayList<>();
        for (String id : userIDList) {
            boolean was = blacklist(me).remove(id);
            if (was) removed.add(id);
            results.add(new V2TIMFriendOperationResult(id, was ? 0 : E_NOT_FOUND, was ? "" : id + " is not blocked"));
        }
        ok(callback, "deleteFromBlackList " + removed, results);
        if (!removed.isEmpty()) emit(friendListeners, l -> l.onBlackListDeleted(removed));
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : blacklist(me)) list.add(entry(id));
        ok(callback, "getBlackList", list);
    }

    /** Puts friends into the named group; a result per user (not a friend: not found). */
    private static List<V2TIMFriendOperationResult> group(Set<String> group, List<String> ids, boolean add) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        for (String id : ids) {
            boolean done = add ? list(me).containsKey(id) : group.remove(id);
            if (add && done) group.add(id);
            results.add(new V2TIMFriendOperationResult(id, done ? 0 : E_NOT_FOUND, done ? "" : id + (add ? " is not a friend" : " is not in the group")));
        }
        return results;
    }

    private static Set<String> named(Object cb, String name) {
        Set<String> g = ready(cb) ? of(friendGroups, me).get(name) : null;
        if (g == null && me != null) fail(cb, E_NOT_FOUND, "unknown friend group: " + name);
        return g;
    }

    public void createFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        if (!ready(callback)) return;
        if (empty(groupName) || of(friendGroups, me).containsKey(groupName)) {
            fail(callback, E_CONFLICT, "friend group name empty or taken: " + groupName);
            return;
        }
        Set<String> g = new LinkedHashSet<>();
        of(friendGroups, me).put(groupName, g);
        ok(callback, "createFriendGroup " + groupName, group(g, userIDList, true));
    }

    public void getFriendGroups(List<String> groupNameList, V2TIMValueCallback<List<V2TIMFriendGroup>> callback) {
        if (!ready(callback)) return;
        List<V2TIMFriendGroup> list = new ArrayList<>();
        Map<String, Set<String>> all = of(friendGroups, me);
        for (String name : groupNameList == null ? new ArrayList<>(all.keySet()) : groupNameList) {
            if (all.containsKey(name)) list.add(new V2TIMFriendGroup(name, new ArrayList<>(all.get(name))));
        }
        ok(callback, "getFriendGroups " + groupNameList, list);
    }

    public void deleteFriendGroup(List<String> groupNameList, V2TIMCallback callback) {
        if (!ready(callback)) return;
        for (String name : groupNameList) if (named(callback, name) == null) return;
        of(friendGroups, me).keySet().removeAll(groupNameList);
        ok(callback, "deleteFriendGroup " + groupNameList);
    }

    public void renameFriendGroup(String oldName, String newName, V2TIMCallback callback) {
        if (named(callback, oldName) == null) return;
        Map<String, Set<String>> all = of(friendGroups, me);
        if (empty(newName) || all.containsKey(newName)) {
            fail(callback, E_CONFLICT, "friend group name empty or taken: " + newName);
            return;
        }
        Map<String, Set<String>> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : all.entrySet()) renamed.put(e.getKey().equals(oldName) ? newName : e.getKey(), e.getValue());
        all.clear();
        all.putAll(renamed);
        ok(callback, "renameFriendGroup " + oldName + " " + newName);
    }

    public void addFriendsToFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        Set<String> g = named(callback, groupName);
        if (g != null) ok(callback, "addFriendsToFriendGroup " + groupName, group(g, userIDList, true));
    }

    public void deleteFriendsFromFriendGroup(String groupName, List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        Set<String> g = named(callback, groupName);
        if (g != null) ok(callback, "deleteFriendsFromFriendGroup " + groupName, group(g, userIDList, false));
    }
}
