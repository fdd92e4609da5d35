// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2). The served imsdk 5.1.62 is not usable: it lacks classes
// the code calls (V2TIMMergerElem, the search params, V2TIMReceiveMessageOptInfo, V2TIMLogListener...) and needs its
// native library and the vendor's servers. This package holds only the members RYIM, RYIMDataModel and the listener
// wrappers use. IMService is the one in-process service behind that API: users and profiles, C2C and group messages,
// conversations, groups, friends, signaling invites and uploaded media live here for the whole process. There is one
// client (V2TIMManager.getInstance()) and one logged-in user at a time; events go to the listeners registered on the
// client when the logged-in user is a receiver. Answers come on the calling thread; timers run on the main Looper.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

final class IMService {
    static final int E_INIT = 6013, E_LOGIN = 6014, E_PARAM = 6017, E_NOT_FOUND = 6020, E_CONFLICT = 6024,
            E_PENDING = 6025, E_PERMISSION = 10007, E_GROUP = 10010;
    static final String AT_ALL = "__kImSDK_MesssageAtALL__";

    static V2TIMSDKConfig config;   // set while initialised
    static String me;               // the logged-in user
    static long lastTotal;          // total unread last told to the conversation listeners
    static long orderKeys;
    static File mediaDir;
    static final Map<String, File> media = new HashMap<>();  // uploaded files by UUID
    static final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    static final Map<String, V2TIMMessage> messages = new HashMap<>();     // stored messages by id
    static final Map<String, List<V2TIMMessage>> chats = new HashMap<>();  // by chat key, in sequence order
    static final Map<String, Map<String, Conv>> convs = new HashMap<>();    // user -> conversation id -> conversation
    static final Map<String, Group> groups = new HashMap<>();
    static final List<V2TIMGroupApplication> groupApps = new ArrayList<>();
    static final Map<String, Map<String, V2TIMFriendInfo>> friends = new HashMap<>();  // user -> friend -> entry
    static final Map<String, Map<String, Set<String>>> friendGroups = new HashMap<>(); // user -> name -> friends
    static final List<V2TIMFriendApplication> friendApps = new ArrayList<>();
    static final Map<String, Set<String>> blacklists = new HashMap<>();
    static final Map<String, Integer> c2cOpts = new HashMap<>();  // "user/peer" -> receive option
    static final Map<String, Invite> invites = new LinkedHashMap<>();  // in the order sent, as they are told at login
    static final List<V2TIMSDKListener> sdkListeners = new ArrayList<>();
    static final List<V2TIMSimpleMsgListener> simpleListeners = new ArrayList<>();
    static final List<V2TIMAdvancedMsgListener> msgListeners = new ArrayList<>();
    static final List<V2TIMSignalingListener> signalingListeners = new ArrayList<>();
    static final List<V2TIMGroupListener> groupListeners = new ArrayList<>();
    static final List<V2TIMConversationListener> convListeners = new ArrayList<>();
    static final List<V2TIMFriendshipListener> friendListeners = new ArrayList<>();

    static final class Conv {
        final String id, peer;  // peer: the other user, or the group id
        final boolean group;
        String draft;
        long draftTime, order, readSeq;
        boolean pinned;

        Conv(String id, String peer, boolean group) {
            this.id = id;
            this.peer = peer;
            this.group = group;
        }
    }

    static final class Group {
        String id, type, name, notification, introduction, faceUrl;
        boolean allMuted, dismissed;
        int addOpt, maxMembers;
        long createTime, infoTime, msgTime;
        Map<String, byte[]> custom = new HashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> attrs = new LinkedHashMap<>();
    }

    static final class Member {
        String id, nameCard;
        int role, recvOpt;
        long joinTime, muteUntil;
        Map<String, byte[]> custom = new HashMap<>();
    }

    static final class Invite {
        V2TIMSignalingInfo info;
        Set<String> pending, told = new HashSet<>();
        boolean onlineOnly;
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static boolean empty(String s) { return s == null || s.isEmpty(); }

    static void log(int level, String text) {
        if (config != null && config.logListener != null && config.logLevel != 0 && level >= config.logLevel) {
            config.logListener.onLog(level, text);
        }
    }

    static <L> void emit(List<L> listeners, Consumer<L> event) {
        for (L l : new ArrayList<>(listeners)) event.accept(l);
    }

    static boolean fail(Object cb, int code, String desc) {
        log(6, "error " + code + ": " + desc);
        if (cb instanceof V2TIMCallback) ((V2TIMCallback) cb).onError(code, desc);
        else if (cb instanceof V2TIMValueCallback) ((V2TIMValueCallback<?>) cb).onError(code, desc);
        else if (cb instanceof V2TIMDownloadCallback) ((V2TIMDownloadCallback) cb).onError(code, desc);
        return false;
    }

    static void ok(V2TIMCallback cb, String op) {
        log(4, op);
        if (cb != null) cb.onSuccess();
    }

    static <T> void ok(V2TIMValueCallback<T> cb, String op, T value) {
        log(4, op);
        if (cb != null) cb.onSuccess(value);
    }

    static boolean inited(Object cb) { return config != null || fail(cb, E_INIT, "the SDK is not initialised"); }
    static boolean ready(Object cb) { return inited(cb) && (me != null || fail(cb, E_LOGIN, "not logged in")); }

    /** Whether a field holds one of the keywords, ignoring case. */
    static boolean matches(List<String> keywords, String... fields) {
        for (String k : keywords) {
            for (String f : fields) if (f != null && f.toLowerCase(Locale.ROOT).contains(k.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    static boolean user(Object cb, String id) {
        return users.containsKey(id) || fail(cb, E_NOT_FOUND, "unknown user: " + id);
    }

    /** Group id unless it is unknown or dismissed. */
    static Group live(String id) {
        Group g = groups.get(id);
        return g == null || g.dismissed ? null : g;
    }

    static Group group(Object cb, String id) {
        Group g = live(id);
        if (g == null) fail(cb, E_GROUP, "unknown group: " + id);
        return g;
    }

    /** A group id that was ever created, dismissed or not (its history stays). */
    static boolean known(Object cb, String id) {
        return groups.containsKey(id) || fail(cb, E_GROUP, "unknown group: " + id);
    }

    /** The live groups the logged-in user is a member of. */
    static List<Group> joined() {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) if (!g.dismissed && g.members.containsKey(me)) list.add(g);
        return list;
    }

    static Member member(String groupID, String userID) {
        Group g = groups.get(groupID);
        return g == null ? null : g.members.get(userID);
    }

    /** The logged-in user's membership of g, or null after failing with "not a member". */
    static Member self(Object cb, Group g) {
        Member m = g.members.get(me);
        if (m == null) fail(cb, E_PERMISSION, "not a member of group " + g.id);
        return m;
    }

    static <K, V> Map<K, V> of(Map<String, Map<K, V>> map, String user) {
        return map.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    static String remark(String owner, String userID) {
        V2TIMFriendInfo f = owner == null ? null : of(friends, owner).get(userID);
        return f == null ? null : f.friendRemark;
    }

    static List<String> friendGroupsOf(String owner, String userID) {
        List<String> names = new ArrayList<>();
        if (owner != null) {
            for (Map.Entry<String, Set<String>> e : of(friendGroups, owner).entrySet()) {
                if (e.getValue().contains(userID)) names.add(e.getKey());
            }
        }
        return names;
    }

    static V2TIMGroupMemberFullInfo memberInfo(Group g, String userID) {
        V2TIMGroupMemberFullInfo i = new V2TIMGroupMemberFullInfo();
        V2TIMUserFullInfo p = users.get(userID);
        Member m = g.members.get(userID);
        i.userID = userID;
        i.nickName = p == null ? null : p.nickName;
        i.faceUrl = p == null ? null : p.faceUrl;
        i.friendRemark = remark(me, userID);
        if (m != null) {
            i.nameCard = m.nameCard;
            i.role = m.role;
            i.joinTime = m.joinTime;
            i.muteUntil = m.muteUntil;
            i.customInfo = new HashMap<>(m.custom);
        }
        return i;
    }

    static List<V2TIMGroupMemberInfo> memberInfos(Group g, List<String> ids) {
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        for (String id : ids) list.add(memberInfo(g, id));
        return list;
    }

    static V2TIMGroupInfo groupInfo(Group g) {
        V2TIMGroupInfo i = new V2TIMGroupInfo();
        Member m = g.members.get(me);
        i.groupID = g.id;
        i.groupType = g.type;
        i.groupName = g.name;
        i.notification = g.notification;
        i.introduction = g.introduction;
        i.faceUrl = g.faceUrl;
        for (Member o : g.members.values()) if (o.role == 400) i.owner = o.id;
        i.allMuted = g.allMuted;
        i.addOpt = g.addOpt;
        i.customInfo = new HashMap<>(g.custom);
        i.createTime = g.createTime;
        i.lastInfoTime = g.infoTime;
        i.lastMessageTime = g.msgTime;
        i.memberCount = g.members.size();
        i.onlineCount = m == null ? 0 : 1;
        i.memberMaxCount = g.maxMembers;
        if (m != null) {
            i.role = m.role;
            i.recvOpt = m.recvOpt;
            i.joinTime = m.joinTime;
        }
        return i;
    }

    static Member addMember(Group g, String userID, int role) {
        Member m = new Member();
        m.id = userID;
        m.role = role;
        m.joinTime = now();
        g.members.put(userID, m);
        return m;
    }

    /** Group listener event, raised when the logged-in user is a member of g. */
    static void groupEvent(Group g, Consumer<V2TIMGroupListener> event) {
        if (me != null && g.members.containsKey(me)) emit(groupListeners, event);
    }

    /** Stores a group tips message (type 1 join ... 8 member info change) for the current members. */
    static void tips(Group g, int type, String op, List<String> users, List<V2TIMGroupChangeInfo> changes,
                     List<V2TIMGroupMemberChangeInfo> memberChanges) {
        V2TIMGroupTipsElem e = new V2TIMGroupTipsElem();
        e.groupID = g.id;
        e.type = type;
        e.opMember = memberInfo(g, op);
        e.memberList = memberInfos(g, users);
        e.groupChangeInfoList = changes;
        e.memberChangeInfoList = memberChanges;
        e.memberCount = g.members.size();
        V2TIMMessage m = V2TIMMessageManager.create(V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS, e);
        m.sender = "";
        m.groupID = g.id;
        m.status = 2;
        m.excludedFromUnreadCount = true;
        store(m, groupOwners(g));
    }

    /** The members that keep a copy of a group message: all but those who chose not to receive. */
    static Set<String> groupOwners(Group g) {
        Set<String> owners = new HashSet<>();
        for (Member m : g.members.values()) if (m.recvOpt != V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE) owners.add(m.id);
        return owners;
    }

    static String c2cKey(String a, String b) { return a.compareTo(b) < 0 ? a + "/" + b : b + "/" + a; }

    static String chatKey(V2TIMMessage m) {
        return m.groupID != null ? "group_" + m.groupID : c2cKey(m.sender, m.receiver);
    }

    static String chatKey(Conv c, String user) { return c.group ? "group_" + c.peer : c2cKey(user, c.peer); }
    static List<V2TIMMessage> chat(String key) { return chats.getOrDefault(key, Collections.emptyList()); }

    static String convID(V2TIMMessage m, String user) {
        return m.groupID != null ? "group_" + m.groupID : "c2c_" + (user.equals(m.sender) ? m.receiver : m.sender);
    }

    static long readSeq(String user, V2TIMMessage m) {
        Conv c = of(convs, user).get(convID(m, user));
        return c == null ? 0 : c.readSeq;
    }

    static boolean unread(String user, V2TIMMessage m, long readSeq) {
        return !user.equals(m.sender) && m.status == 2 && !m.excludedFromUnreadCount && m.seq > readSeq;
    }

    /** Adds a sent or imported message to its chat; each owner gets (or keeps) its conversation. */
    static void store(V2TIMMessage m, Set<String> owners) {
        List<V2TIMMessage> chat = chats.computeIfAbsent(chatKey(m), k -> new ArrayList<>());
        m.seq = chat.isEmpty() ? 1 : chat.get(chat.size() - 1).seq + 1;
        m.timestamp = now();
        m.random = (long) (Math.random() * Integer.MAX_VALUE);
        m.owners = owners;
        chat.add(m);
        messages.put(m.msgID, m);
        if (m.groupID != null) groups.get(m.groupID).msgTime = m.timestamp;
        boolean isNew = false;
        for (String u : owners) {
            Map<String, Conv> cs = of(convs, u);
            String id = convID(m, u);
            Conv c = cs.get(id);
            if (c == null) {
                cs.put(id, c = new Conv(id, id.substring(id.indexOf('_') + 1), m.groupID != null));
                isNew |= u.equals(me);
            }
            c.order = ++orderKeys;
        }
        if (m.status == 2 && owners.contains(me) && receives(m, me)) deliver(m);
        if (owners.contains(me)) convChanged(of(convs, me).get(convID(m, me)), isNew);
    }

    /** A C2C message goes to its receiver, a group message to the members but its sender. */
    static boolean receives(V2TIMMessage m, String user) {
        return m.groupID == null ? user.equals(m.receiver) : !user.equals(m.sender);
    }

    /** Raises the message events of a new message for the logged-in user, one of its receivers. */
    static void deliver(V2TIMMessage m) {
        emit(msgListeners, l -> l.onRecvNewMessage(m));
        if (!(m.elem instanceof V2TIMTextElem) && !(m.elem instanceof V2TIMCustomElem)) return;
        String text = m.elem instanceof V2TIMTextElem ? ((V2TIMTextElem) m.elem).text : null;
        byte[] data = m.elem instanceof V2TIMCustomElem ? ((V2TIMCustomElem) m.elem).data : null;
        if (m.groupID == null) {
            V2TIMUserInfo s = users.get(m.sender);
            emit(simpleListeners, l -> {
                if (text != null) l.onRecvC2CTextMessage(m.msgID, s, text);
                else l.onRecvC2CCustomMessage(m.msgID, s, data);
            });
        } else {
            V2TIMGroupMemberInfo s = memberInfo(groups.get(m.groupID), m.sender);
            emit(simpleListeners, l -> {
                if (text != null) l.onRecvGroupTextMessage(m.msgID, m.groupID, s, text);
                else l.onRecvGroupCustomMessage(m.msgID, m.groupID, s, data);
            });
        }
    }

    static V2TIMConversation conversation(String user, Conv c) {
        V2TIMConversation v = new V2TIMConversation();
        v.conversationID = c.id;
        v.type = c.group ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
        for (V2TIMMessage m : chat(chatKey(c, user))) {
            if (!m.owners.contains(user)) continue;
            if (!m.excludedFromLastMessage) v.lastMessage = m;
            if (!unread(user, m, c.readSeq)) continue;
            v.unreadCount++;
            int at = (m.atList.contains(user) ? 1 : 0) + (m.atList.contains(AT_ALL) ? 2 : 0);
            if (at > 0) v.atInfos.add(new V2TIMGroupAtInfo(m.seq, at));
        }
        if (c.group) {
            Group g = groups.get(c.peer);
            Member m = g.members.get(user);
            v.groupID = g.id;
            v.groupType = g.type;
            v.showName = g.name;
            v.faceUrl = g.faceUrl;
            v.recvOpt = m == null ? 0 : m.recvOpt;
        } else {
            V2TIMUserFullInfo p = users.get(c.peer);
            String r = remark(user, c.peer);
            v.userID = c.peer;
            v.showName = r != null ? r : p.nickName != null ? p.nickName : c.peer;
            v.faceUrl = p.faceUrl;
            v.recvOpt = c2cOpts.getOrDefault(user + "/" + c.peer, 0);
        }
        v.draftText = c.draft;
        v.draftTimestamp = c.draftTime;
        v.orderKey = c.order;
        v.pinned = c.pinned;
        return v;
    }

    static long total(String user) {
        long n = 0;
        for (Conv c : of(convs, user).values()) n += conversation(user, c).unreadCount;
        return n;
    }

    /** Conversation events for the logged-in user's conversation c, then the total unread if it changed. */
    static void convChanged(Conv c, boolean isNew) {
        if (c != null) {
            List<V2TIMConversation> list = Collections.singletonList(conversation(me, c));
            emit(convListeners, l -> {
                if (isNew) l.onNewConversation(list);
                else l.onConversationChanged(list);
            });
        }
        long t = total(me);
        if (t == lastTotal) return;
        lastTotal = t;
        emit(convListeners, l -> l.onTotalUnreadMessageCountChanged(t));
    }

    /** Removes the messages from the logged-in user's storage, telling each conversation's change once. */
    static void hide(List<V2TIMMessage> ms) {
        Set<String> changed = new LinkedHashSet<>();
        for (V2TIMMessage m : ms) if (m.owners.remove(me)) changed.add(convID(m, me));
        for (String id : changed) convChanged(of(convs, me).get(id), false);
    }

    static void copy(File src, File dst, BiConsumer<Long, Long> progress) throws IOException {
        long total = src.length(), done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] b = new byte[64 * 1024];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
                done += n;
                progress.accept(done, total);
            }
        }
        if (total == 0) progress.accept(0L, 0L);
    }

    /** Keeps a copy of a local file under a new UUID, telling the send callback the progress in percent. */
    static String upload(String path, V2TIMValueCallback<?> cb) throws IOException {
        // Uploaded files are only copied into a temporary folder that is removed when the JVM
        // exits; the real SDK uploads them to its cloud storage.
        if (mediaDir == null) (mediaDir = Files.createTempDirectory("imsdk-media").toFile()).deleteOnExit();
        String uuid = java.util.UUID.randomUUID().toString();
        File dst = new File(mediaDir, uuid);
        dst.deleteOnExit();
        copy(new File(path), dst, (done, total) -> {
            if (cb instanceof V2TIMSendCallback) ((V2TIMSendCallback<?>) cb).onProgress(total == 0 ? 100 : (int) (done * 100 / total));
        });
        media.put(uuid, dst);
        return uuid;
    }

    static void download(String uuid, String path, V2TIMDownloadCallback cb) {
        if (!ready(cb)) return;
        // Only files uploaded earlier in this process can be found here; the real SDK downloads
        // them from its servers.
        File src = uuid == null ? null : media.get(uuid);
        if (src == null) {
            fail(cb, E_NOT_FOUND, "no uploaded file " + uuid);
            return;
        }
        File dst = new File(path);
        if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
        try {
            copy(src, dst, (done, total) -> cb.onProgress(new V2TIMElem.V2ProgressInfo(done, total)));
        } catch (IOException e) {
            fail(cb, E_PARAM, "cannot write " + path + ": " + e.getMessage());
            return;
        }
        log(4, "download " + uuid + " to " + path);
        cb.onSuccess();
    }

    static Set<String> blacklist(String user) { return blacklists.computeIfAbsent(user, k -> new LinkedHashSet<>()); }
}
