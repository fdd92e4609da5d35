// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.tencent.imsdk.v2.IMService.*;

public class V2TIMMessageManager {
    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) { msgListeners.add(listener); }
    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) { msgListeners.remove(listener); }

    static V2TIMMessage create(int type, V2TIMElem elem) {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = UUID.randomUUID().toString();
        m.sender = me;
        m.elemType = type;
        m.elem = elem;
        return m;
    }

    private static boolean exists(String... paths) {
        for (String p : paths) if (p == null || !new File(p).isFile()) return false;
        return true;
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMTextElem e = new V2TIMTextElem();
        e.text = text;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, e);
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage m = createTextMessage(text);
        m.atList = new ArrayList<>(atUserList);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) { return createCustomMessage(data, null, null); }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMCustomElem e = new V2TIMCustomElem();
        e.data = data;
        e.description = description;
        e.extension = extension;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, e);
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        if (!exists(imagePath)) return null;
        V2TIMImageElem e = new V2TIMImageElem();
        e.path = imagePath;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, e);
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        if (!exists(soundPath)) return null;
        V2TIMSoundElem e = new V2TIMSoundElem();
        e.path = soundPath;
        e.duration = duration;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, e);
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        if (!exists(videoFilePath, snapshotPath)) return null;
        V2TIMVideoElem e = new V2TIMVideoElem();
        e.videoPath = videoFilePath;
        e.duration = duration;
        e.snapshotPath = snapshotPath;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, e);
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        if (!exists(filePath)) return null;
        V2TIMFileElem e = new V2TIMFileElem();
        e.path = filePath;
        e.fileName = fileName;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, e);
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        V2TIMLocationElem e = new V2TIMLocationElem();
        e.desc = desc;
        e.longitude = longitude;
        e.latitude = latitude;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION, e);
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        V2TIMFaceElem e = new V2TIMFaceElem();
        e.index = index;
        e.data = data;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_FACE, e);
    }

    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList, String compatibleText) {
        if (messageList == null || messageList.isEmpty()) return null;
        V2TIMMergerElem e = new V2TIMMergerElem();
        e.title = title;
        e.abstractList = new ArrayList<>(abstractList);
        e.messages = new ArrayList<>();
        for (V2TIMMessage m : messageList) {
            e.messages.add(m.copy());
            if (m.elem instanceof V2TIMMergerElem) e.layers = Math.max(e.layers, ((V2TIMMergerElem) m.elem).layers);
        }
        e.layers++;
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_MERGER, e);
    }

    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        if (message == null || message.elem instanceof V2TIMGroupTipsElem) return null;
        return create(message.elemType, message.elem.copy());
    }

    /** Uploads the local files of the elem chain that have no UUID yet. */
    private static void upload(V2TIMElem e, V2TIMValueCallback<?> cb) throws IOException {
        for (; e != null; e = e.next) {
            if (e instanceof V2TIMImageElem && ((V2TIMImageElem) e).images.isEmpty()) {
                V2TIMImageElem i = (V2TIMImageElem) e;
                String uuid = IMService.upload(i.path, cb);
                BitmapFactory.Options o = bounds(i.path);
                for (int type : new int[]{V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB, V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE, V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN}) {
                    V2TIMImageElem.V2TIMImage img = new V2TIMImageElem.V2TIMImage();
                    img.uuid = type == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN ? uuid : UUID.randomUUID().toString();
                    media.put(img.uuid, media.get(uuid));
                    img.type = type;
                    img.size = (int) new File(i.path).length();
                    img.width = Math.max(o.outWidth, 0);
                    img.height = Math.max(o.outHeight, 0);
                    i.images.add(img);
                }
            } else if (e instanceof V2TIMSoundElem && ((V2TIMSoundElem) e).uuid == null) {
                V2TIMSoundElem s = (V2TIMSoundElem) e;
                s.uuid = IMService.upload(s.path, cb);
                s.dataSize = (int) new File(s.path).length();
            } else if (e instanceof V2TIMVideoElem && ((V2TIMVideoElem) e).videoUUID == null) {
                V2TIMVideoElem v = (V2TIMVideoElem) e;
                v.videoUUID = IMService.upload(v.videoPath, cb);
                v.videoSize = (int) new File(v.videoPath).length();
                v.snapshotUUID = IMService.upload(v.snapshotPath, cb);
                v.snapshotSize = (int) new File(v.snapshotPath).length();
                BitmapFactory.Options o = bounds(v.snapshotPath);
                v.snapshotWidth = Math.max(o.outWidth, 0);
                v.snapshotHeight = Math.max(o.outHeight, 0);
            } else if (e instanceof V2TIMFileElem && ((V2TIMFileElem) e).uuid == null) {
                V2TIMFileElem f = (V2TIMFileElem) e;
                f.uuid = IMService.upload(f.path, cb);
                f.fileSize = (int) new File(f.path).length();
            }
        }
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    /**
     * The whole send, including any upload, runs synchronously in memory, so the callback has
     * already fired by the time the msgID is returned; the library returns the msgID first and
     * reports the result asynchronously.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMValueCallback<V2TIMMessage> callback) {
        if (message == null) {
            fail(callback, E_PARAM, "no message to send");
            return null;
        }
        if (!ready(callback)) return message.msgID;
        boolean toGroup = !empty(groupID);
        Set<String> owners = new HashSet<>();
        if (message.status != 1 && message.status != 3) {
            fail(callback, E_CONFLICT, "message " + message.msgID + " was already sent");
            return message.msgID;
        } else if (toGroup) {
            Group g = group(callback, groupID);
            Member s = g == null ? null : self(callback, g);
            if (s == null) return message.msgID;
            if (s.muteUntil > now() || s.role == 200 && g.allMuted) {
                fail(callback, E_PERMISSION, "muted in group " + groupID);
                return message.msgID;
            }
            owners = groupOwners(g);
        } else if (empty(receiver)) {
            fail(callback, E_PARAM, "receiver or groupID is required");
            return message.msgID;
        } else if (!user(callback, receiver)) {
            return message.msgID;
        } else if (blacklist(receiver).contains(me)) {
            fail(callback, E_PERMISSION, "blocked by " + receiver);
            return message.msgID;
        } else if (c2cOpts.getOrDefault(receiver + "/" + me, 0) != V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE) {
            owners.add(receiver);
        }
        owners.add(me);
        try {
            upload(message.elem, callback);
        } catch (IOException e) {
            message.status = 3;
            fail(callback, E_PARAM, "upload failed: " + e.getMessage());
            return message.msgID;
        }
        message.sender = me;
        message.receiver = toGroup ? null : receiver;
        message.groupID = toGroup ? groupID : null;
        message.priority = priority;
        message.pushInfo = offlinePushInfo;
        message.status = 2;
        if (onlineUserOnly) {
            message.owners = owners;
            message.timestamp = now();
            if (receives(message, me)) deliver(message);
        } else {
            store(message, owners);
        }
        ok(callback, "sendMessage " + message.msgID, message);
        return message.msgID;
    }

    private static List<V2TIMMessage> page(String key, int count, V2TIMMessage lastMsg, long lastSeq, boolean older,
                                           long timeBegin, long timePeriod) {
        List<V2TIMMessage> all = new ArrayList<>(chat(key)), list = new ArrayList<>();
        if (older) Collections.reverse(all);
        for (V2TIMMessage m : all) {
            if (list.size() >= count) break;
            if (!m.owners.contains(me)) continue;
            if (lastMsg != null && (older ? m.seq >= lastMsg.seq : m.seq <= lastMsg.seq)) continue;
            if (lastMsg == null && lastSeq > 0 && (older ? m.seq > lastSeq : m.seq < lastSeq)) continue;
            long t = m.timestamp;
            if (timeBegin > 0 && (older ? t > timeBegin || timePeriod > 0 && t < timeBegin - timePeriod
                    : t < timeBegin || timePeriod > 0 && t > timeBegin + timePeriod)) continue;
            list.add(m);
        }
        return list;
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        olderHistory(userID, null, count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        olderHistory(null, groupID, count, lastMsg, callback);
    }

    private void olderHistory(String userID, String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMMessageListGetOption o = new V2TIMMessageListGetOption();
        o.getType = 1;
        o.userID = userID;
        o.groupID = groupID;
        o.count = count;
        o.lastMsg = lastMsg;
        getHistoryMessageList(o, callback);
    }

    // getType: 1 and 3 older messages, newest first; 2 and 4 newer messages, oldest first
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (!ready(callback)) return;
        if (empty(option.userID) == empty(option.groupID) || option.count <= 0 || option.getType < 1 || option.getType > 4) {
            fail(callback, E_PARAM, "give one of userID and groupID, a positive count and a getType from 1 to 4");
            return;
        }
        if (empty(option.groupID) ? !user(callback, option.userID) : !known(callback, option.groupID)) return;
        String key = empty(option.groupID) ? c2cKey(me, option.userID) : "group_" + option.groupID;
        ok(callback, "getHistoryMessageList " + key, page(key, option.count, option.lastMsg, option.lastMsgSeq,
                option.getType % 2 == 1, option.timeBegin, option.timePeriod));
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (!ready(callback)) return;
        List<V2TIMMessage> list = new ArrayList<>();
        for (String id : messageIDList) {
            V2TIMMessage m = messages.get(id);
            if (m != null && m.owners.contains(me)) list.add(m);
        }
        ok(callback, "findMessages " + messageIDList, list);
    }

    private static V2TIMMessage stored(Object cb, V2TIMMessage message) {
        V2TIMMessage m = message == null ? null : messages.get(message.msgID);
        if (m != null && m.owners.contains(me)) return m;
        fail(cb, E_NOT_FOUND, "unknown message");
        return null;
    }

    /**
     * No time window is checked, so a sent message can be revoked at any age, unlike the service,
     * which limits how long after sending a message can still be revoked.
     */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMMessage m = ready(callback) ? stored(callback, message) : null;
        if (m == null) return;
        Member admin = m.groupID == null ? null : member(m.groupID, me);
        if (m.status != 2) {
            fail(callback, E_CONFLICT, "only a sent message can be revoked");
        } else if (!me.equals(m.sender) && (admin == null || admin.role < 300)) {
            fail(callback, E_PERMISSION, "only the sender or a group admin can revoke");
        } else {
            m.status = 6;
            ok(callback, "revokeMessage " + m.msgID);
            if (receives(m, me)) emit(msgListeners, l -> l.onRecvMessageRevoked(m.msgID));
            convChanged(of(convs, me).get(convID(m, me)), false);
        }
    }

    private static void markRead(Conv c) {
        if (c == null) return;
        List<V2TIMMessage> chat = chat(chatKey(c, me));
        boolean hadUnread = conversation(me, c).unreadCount > 0;
        c.readSeq = chat.isEmpty() ? 0 : chat.get(chat.size() - 1).seq;
        if (hadUnread) convChanged(c, false);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        if (!ready(callback) || !user(callback, userID)) return;
        markRead(of(convs, me).get("c2c_" + userID));
        ok(callback, "markC2CMessageAsRead " + userID);
        if (me.equals(userID)) {
            List<V2TIMMessageReceipt> receipts = Collections.singletonList(new V2TIMMessageReceipt(me, now()));
            emit(msgListeners, l -> l.onRecvC2CReadReceipt(receipts));
        }
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        if (!ready(callback) || group(callback, groupID) == null) return;
        markRead(of(convs, me).get("group_" + groupID));
        ok(callback, "markGroupMessageAsRead " + groupID);
    }

    public void markAllMessageAsRead(V2TIMCallback callback) {
        if (!ready(callback)) return;
        for (Conv c : new ArrayList<>(of(convs, me).values())) markRead(c);
        ok(callback, "markAllMessageAsRead");
    }

    public void deleteMessageFromLocalStorage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMMessage m = ready(callback) ? stored(callback, message) : null;
        if (m == null) return;
        hide(Collections.singletonList(m));
        ok(callback, "deleteMessageFromLocalStorage " + m.msgID);
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        if (!ready(callback)) return;
        List<V2TIMMessage> found = new ArrayList<>();
        for (V2TIMMessage message : messages) {
            V2TIMMessage m = stored(callback, message);
            if (m == null) return;
            found.add(m);
        }
        hide(found);
        ok(callback, "deleteMessages " + found.size());
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        if (!ready(callback) || !user(callback, userID)) return;
        hide(chat(c2cKey(me, userID)));
        ok(callback, "clearC2CHistoryMessage " + userID);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        if (!ready(callback) || !known(callback, groupID)) return;
        hide(chat("group_" + groupID));
        ok(callback, "clearGroupHistoryMessage " + groupID);
    }

    private static String insert(V2TIMMessage m, String userID, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> cb) {
        if (m.status != 1) {
            fail(cb, E_CONFLICT, "message " + m.msgID + " is already stored");
            return m.msgID;
        }
        m.sender = sender;
        m.groupID = groupID;
        m.receiver = groupID != null ? null : me.equals(sender) ? userID : me;
        m.status = 5;
        store(m, new HashSet<>(Collections.singleton(me)));
        ok(cb, "insert " + m.msgID, m);
        return m.msgID;
    }

    public String insertC2CMessageToLocalStorage(V2TIMMessage message, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        if (message == null) {
            fail(callback, E_PARAM, "no message to insert");
            return null;
        }
        if (!ready(callback) || !user(callback, userID)) return message.msgID;
        if (!me.equals(sender) && !userID.equals(sender)) {
            fail(callback, E_PARAM, "the sender must be you or " + userID);
            return message.msgID;
        }
        return insert(message, userID, null, sender, callback);
    }

    public String insertGroupMessageToLocalStorage(V2TIMMessage message, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        if (message == null) {
            fail(callback, E_PARAM, "no message to insert");
            return null;
        }
        Group g = ready(callback) ? group(callback, groupID) : null;
        if (g == null || self(callback, g) == null || !user(callback, sender)) return message.msgID;
        return insert(message, null, groupID, sender, callback);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        if (!ready(callback)) return;
        if (opt < 0 || opt > 2) {
            fail(callback, E_PARAM, "unknown receive option " + opt);
            return;
        }
        for (String id : userIDList) if (!user(callback, id)) return;
        for (String id : userIDList) c2cOpts.put(me + "/" + id, opt);
        ok(callback, "setC2CReceiveMessageOpt " + userIDList + " " + opt);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        if (!ready(callback)) return;
        List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            if (!user(callback, id)) return;
            list.add(new V2TIMReceiveMessageOptInfo(id, c2cOpts.getOrDefault(me + "/" + id, 0)));
        }
        ok(callback, "getC2CReceiveMessageOpt " + userIDList, list);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        Group g = ready(callback) ? group(callback, groupID) : null;
        Member m = g == null ? null : self(callback, g);
        if (m == null) return;
        if (opt < 0 || opt > 2) {
            fail(callback, E_PARAM, "unknown receive option " + opt);
            return;
        }
        m.recvOpt = opt;
        ok(callback, "setGroupReceiveMessageOpt " + groupID + " " + opt);
    }

    private static String text(V2TIMMessage m) {
        StringBuilder b = new StringBuilder();
        for (V2TIMElem e = m.elem; e != null; e = e.next) {
            if (e instanceof V2TIMTextElem) b.append(((V2TIMTextElem) e).text);
            if (e instanceof V2TIMCustomElem) {
                V2TIMCustomElem c = (V2TIMCustomElem) e;
                b.append(c.data == null ? "" : new String(c.data)).append('\n').append(c.description == null ? "" : c.description);
            }
            if (e instanceof V2TIMFileElem) b.append(((V2TIMFileElem) e).fileName);
            if (e instanceof V2TIMLocationElem) b.append(((V2TIMLocationElem) e).desc);
            if (e instanceof V2TIMMergerElem) b.append(((V2TIMMergerElem) e).title);
            b.append('\n');
        }
        return b.toString().toLowerCase(Locale.ROOT);
    }

    private static boolean matches(V2TIMMessage m, V2TIMMessageSearchParam p) {
        String text = text(m);
        int hits = 0;
        List<String> words = p.keywordList == null ? Collections.emptyList() : p.keywordList;
        for (String w : words) if (text.contains(w.toLowerCase(Locale.ROOT))) hits++;
        long end = p.searchTimePosition > 0 ? p.searchTimePosition : now();
        return (words.isEmpty() || (p.keywordListMatchType == 1 ? hits == words.size() : hits > 0))
                && (p.senderUserIDList == null || p.senderUserIDList.isEmpty() || p.senderUserIDList.contains(m.sender))
                && (p.messageTypeList == null || p.messageTypeList.isEmpty() || p.messageTypeList.contains(m.elemType))
                && m.timestamp <= end && (p.searchTimePeriod <= 0 || m.timestamp >= end - p.searchTimePeriod);
    }

    public void searchLocalMessages(V2TIMMessageSearchParam param, V2TIMValueCallback<V2TIMMessageSearchResult> callback) {
        if (!ready(callback)) return;
        if (param.pageSize <= 0 || param.pageIndex < 0) {
            fail(callback, E_PARAM, "pageSize must be positive and pageIndex not negative");
            return;
        }
        List<V2TIMMessageSearchResultItem> items = new ArrayList<>();
        for (Map.Entry<String, Conv> e : of(convs, me).entrySet()) {
            if (!empty(param.conversationID) && !param.conversationID.equals(e.getKey())) continue;
            List<V2TIMMessage> found = new ArrayList<>();
            for (V2TIMMessage m : chat(chatKey(e.getValue(), me))) if (m.owners.contains(me) && matches(m, param)) found.add(0, m);
            if (!found.isEmpty()) items.add(new V2TIMMessageSearchResultItem(e.getKey(), found.size(), found));
        }
        int from = param.pageIndex * param.pageSize;
        if (empty(param.conversationID)) {
            List<V2TIMMessageSearchResultItem> pageItems = items.subList(Math.min(from, items.size()), Math.min(from + param.pageSize, items.size()));
            ok(callback, "searchLocalMessages", new V2TIMMessageSearchResult(items.size(), new ArrayList<>(pageItems)));
            return;
        }
        List<V2TIMMessage> found = items.isEmpty() ? Collections.emptyList() : items.get(0).getMessageList();
        List<V2TIMMessageSearchResultItem> one = new ArrayList<>();
        if (!items.isEmpty()) {
            one.add(new V2TIMMessageSearchResultItem(param.conversationID, found.size(),
                    new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + param.pageSize, found.size())))));
        }
        ok(callback, "searchLocalMessages " + param.conversationID, new V2TIMMessageSearchResult(found.size(), one));
    }
}
