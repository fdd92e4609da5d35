// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import static com.tencent.imsdk.v2.IMService.*;

// An invite is stored as a custom message whose data is the invite as JSON; it waits for the answers of its
// invitees until `timeout` seconds pass (0: no timeout). Invitees not logged in get it when they log in.
public class V2TIMSignalingManager {
    static final V2TIMSignalingManager INSTANCE = new V2TIMSignalingManager();

    public void addSignalingListener(V2TIMSignalingListener listener) { signalingListeners.add(listener); }
    public void removeSignalingListener(V2TIMSignalingListener listener) { signalingListeners.remove(listener); }

    public String invite(String invitee, String data, boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo, int timeout, V2TIMCallback callback) {
        return invite(null, Collections.singletonList(invitee), data, onlineUserOnly, offlinePushInfo, timeout, callback);
    }

    public String inviteInGroup(String groupID, List<String> inviteeList, String data, boolean onlineUserOnly, int timeout, V2TIMCallback callback) {
        return invite(groupID, inviteeList, data, onlineUserOnly, null, timeout, callback);
    }

    private String invite(String groupID, List<String> invitees, String data, boolean onlineOnly, V2TIMOfflinePushInfo push, int timeout, V2TIMCallback cb) {
        if (!ready(cb)) return null;
        Group g = groupID == null ? null : group(cb, groupID);
        if (groupID != null && (g == null || self(cb, g) == null)) return null;
        if (invitees.isEmpty() || timeout < 0) {
            fail(cb, E_PARAM, "an invite needs invitees and a timeout not negative");
            return null;
        }
        for (String id : invitees) {
            if (!user(cb, id)) return null;
            if (g != null && !g.members.containsKey(id)) {
                fail(cb, E_PERMISSION, id + " is not a member of " + groupID);
                return null;
            }
        }
        V2TIMSignalingInfo info = new V2TIMSignalingInfo();
        info.inviteID = UUID.randomUUID().toString();
        info.groupID = groupID;
        info.inviter = me;
        info.inviteeList = new ArrayList<>(invitees);
        info.data = data;
        info.timeout = timeout;
        info.actionType = 1;
        if (!onlineOnly) {
            JSONObject json = new JSONObject().fluentPut("inviteID", info.inviteID)
                    .fluentPut("groupID", groupID).fluentPut("inviter", me).fluentPut("inviteeList", info.inviteeList)
                    .fluentPut("data", data).fluentPut("timeout", timeout).fluentPut("actionType", 1);
            V2TIMMessage m = V2TIMMessageManager.INSTANCE.createCustomMessage(json.toJSONString().getBytes(StandardCharsets.UTF_8));
            boolean[] sent = {true};
            V2TIMMessageManager.INSTANCE.sendMessage(m, groupID == null ? invitees.get(0) : null, groupID, 0, false, push, new V2TIMValueCallback<V2TIMMessage>() {
                @Override
                public void onSuccess(V2TIMMessage message) { }

                @Override
                public void onError(int code, String desc) {
                    sent[0] = false;
                    cb.onError(code, desc);
                }
            });
            if (!sent[0]) return null;
        }
        Invite inv = new Invite();
        inv.info = info;
        inv.pending = new LinkedHashSet<>(invitees);
        inv.onlineOnly = onlineOnly;
        record(inv);
        ok(cb, "invite " + info.inviteID + " " + invitees);
        // Listeners hear of the invite only when the logged-in user is among its invitees, whereas
        // the IM SDK delivers the invitation to each invitee's own client.
        tell(inv);
        return info.inviteID;
    }

    private static void record(Invite inv) {
        String id = inv.info.inviteID;
        invites.put(id, inv);
        if (inv.info.timeout > 0) new Handler(Looper.getMainLooper()).postDelayed(() -> expire(id), inv.info.timeout * 1000L);
    }

    private static void expire(String inviteID) {
        Invite inv = invites.remove(inviteID);
        if (inv == null) return;
        List<String> left = new ArrayList<>(inv.pending);
        log(4, "invite " + inviteID + " timed out for " + left);
        if (me != null && (me.equals(inv.info.inviter) || left.contains(me))) {
            emit(signalingListeners, l -> l.onInvitationTimeout(inviteID, left));
        }
    }

    /** Tells the logged-in user of an invite waiting for its answer, once. */
    private static void tell(Invite inv) {
        V2TIMSignalingInfo i = inv.info;
        if (me == null || !inv.pending.contains(me) || !inv.told.add(me)) return;
        emit(signalingListeners, l -> l.onReceiveNewInvitation(i.inviteID, i.inviter, i.groupID, i.inviteeList, i.data));
    }

    void deliverPending() {
        for (Invite inv : new ArrayList<>(invites.values())) if (!inv.onlineOnly) tell(inv);
    }

    private static Invite find(Object cb, String inviteID) {
        Invite inv = ready(cb) ? invites.get(inviteID) : null;
        if (inv == null && me != null) fail(cb, E_NOT_FOUND, "unknown or finished invite: " + inviteID);
        return inv;
    }

    public void cancel(String inviteID, String data, V2TIMCallback callback) {
        Invite inv = find(callback, inviteID);
        if (inv == null) return;
        if (!me.equals(inv.info.inviter)) {
            fail(callback, E_PERMISSION, "only the inviter can cancel");
            return;
        }
        invites.remove(inviteID);
        ok(callback, "cancel " + inviteID);
        // Only the inviter's own listeners hear of the cancel, and only when the inviter also
        // invited itself; the IM SDK tells the invitees' clients.
        if (inv.pending.contains(me)) emit(signalingListeners, l -> l.onInvitationCancelled(inviteID, me, data));
    }

    private void answer(String inviteID, String data, boolean accept, V2TIMCallback callback) {
        Invite inv = find(callback, inviteID);
        if (inv == null) return;
        if (!inv.pending.remove(me)) {
            fail(callback, E_PERMISSION, "no invitation waiting for your answer");
            return;
        }
        if (inv.pending.isEmpty()) invites.remove(inviteID);
        ok(callback, (accept ? "accept " : "reject ") + inviteID);
        // Accept and reject events reach listeners here only when the user answering is also the
        // inviter; the IM SDK sends them to the inviter's client.
        if (!me.equals(inv.info.inviter)) return;
        emit(signalingListeners, l -> {
            if (accept) l.onInviteeAccepted(inviteID, me, data);
            else l.onInviteeRejected(inviteID, me, data);
        });
    }

    public void accept(String inviteID, String data, V2TIMCallback callback) { answer(inviteID, data, true, callback); }
    public void reject(String inviteID, String data, V2TIMCallback callback) { answer(inviteID, data, false, callback); }

    public V2TIMSignalingInfo getSignalingInfo(V2TIMMessage msg) {
        V2TIMCustomElem e = msg == null ? null : msg.getCustomElem();
        JSONObject o;
        try {
            o = e == null || e.data == null ? null : JSON.parseObject(new String(e.data, StandardCharsets.UTF_8));
        } catch (RuntimeException notJson) {
            o = null;
        }
        if (o == null || !o.containsKey("inviteID") || !o.containsKey("actionType")) return null;
        V2TIMSignalingInfo i = new V2TIMSignalingInfo();
        i.inviteID = o.getString("inviteID");
        i.groupID = o.getString("groupID");
        i.inviter = o.getString("inviter");
        i.inviteeList = o.getJSONArray("inviteeList").toJavaList(String.class);
        i.data = o.getString("data");
        i.timeout = o.getIntValue("timeout");
        i.actionType = o.getIntValue("actionType");
        return i;
    }

    /** Records an invite the app learned of elsewhere (e.g. from a push), so that it can be answered. */
    public void addInvitedSignaling(V2TIMSignalingInfo info, V2TIMCallback callback) {
        if (!ready(callback)) return;
        if (info == null || empty(info.inviteID) || empty(info.inviter) || info.inviteeList == null) {
            fail(callback, E_PARAM, "an invite needs an id, an inviter and invitees");
        } else if (invites.containsKey(info.inviteID)) {
            fail(callback, E_CONFLICT, "invite " + info.inviteID + " is known already");
        } else if (!info.inviteeList.contains(me)) {
            fail(callback, E_PERMISSION, "you are not among the invitees");
        } else {
            Invite inv = new Invite();
            inv.info = info;
            inv.pending = new LinkedHashSet<>(info.inviteeList);
            inv.told.add(me);
            record(inv);
            ok(callback, "addInvitedSignaling " + info.inviteID);
        }
    }
}
