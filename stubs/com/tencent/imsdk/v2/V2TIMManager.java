// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tencent.imsdk.v2.IMService.*;

public class V2TIMManager {
    static final String VERSION = "1.0-stand-in";
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    public static V2TIMManager getInstance() { return INSTANCE; }
    public static V2TIMMessageManager getMessageManager() { return V2TIMMessageManager.INSTANCE; }
    public static V2TIMSignalingManager getSignalingManager() { return V2TIMSignalingManager.INSTANCE; }
    public static V2TIMGroupManager getGroupManager() { return V2TIMGroupManager.INSTANCE; }
    public static V2TIMConversationManager getConversationManager() { return V2TIMConversationManager.INSTANCE; }
    public static V2TIMFriendshipManager getFriendshipManager() { return V2TIMFriendshipManager.INSTANCE; }
    public static V2TIMOfflinePushManager getOfflinePushManager() { return V2TIMOfflinePushManager.INSTANCE; }

    /**
     * This stub ignores the context, never contacts a server and calls onConnecting and then
     * onConnectSuccess through emit before returning, whereas the library connects in the
     * background and reports through the listener later.
     */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig sdkConfig) {
        if (sdkAppID <= 0) return false;
        config = sdkConfig;
        log(4, "initSDK " + sdkAppID);
        emit(sdkListeners, V2TIMSDKListener::onConnecting);
        emit(sdkListeners, V2TIMSDKListener::onConnectSuccess);
        return true;
    }

    public void unInitSDK() {
        log(4, "unInitSDK");
        config = null;
        me = null;
    }

    /**
     * Returns the fixed VERSION string rather than the library's real build version.
     */
    public String getVersion() { return VERSION; }
    public long getServerTime() { return config == null ? 0 : now(); }

    /**
     * Unlike the library, which has the server verify userSig, this stub accepts any non-empty
     * signature, creates a profile for an unknown userID on the spot and calls back before
     * returning.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!inited(callback)) return;
        if (empty(userID) || empty(userSig)) {
            fail(callback, E_PARAM, "userID and userSig are required");
            return;
        }
        if (me != null && !me.equals(userID)) {
            fail(callback, E_CONFLICT, "already logged in as " + me + ", log out first");
            return;
        }
        if (!users.containsKey(userID)) {
            V2TIMUserFullInfo p = new V2TIMUserFullInfo();
            p.userID = userID;
            users.put(userID, p);
        }
        me = userID;
        lastTotal = total(me);
        ok(callback, "login " + userID);
        V2TIMSignalingManager.INSTANCE.deliverPending();
    }

    public void logout(V2TIMCallback callback) {
        if (!ready(callback)) return;
        String user = me;
        me = null;
        ok(callback, "logout " + user);
    }

    public String getLoginUser() { return me; }

    // 1 logged in, 3 logged out
    public int getLoginStatus() { return me != null ? 1 : 3; }
    public void addIMSDKListener(V2TIMSDKListener listener) { sdkListeners.add(listener); }
    public void removeIMSDKListener(V2TIMSDKListener listener) { sdkListeners.remove(listener); }
    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) { simpleListeners.add(listener); }
    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) { simpleListeners.remove(listener); }
    public void addGroupListener(V2TIMGroupListener listener) { groupListeners.add(listener); }
    public void removeGroupListener(V2TIMGroupListener listener) { groupListeners.remove(listener); }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return getMessageManager().sendMessage(getMessageManager().createTextMessage(text), userID, null, 0, false, null, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return getMessageManager().sendMessage(getMessageManager().createCustomMessage(customData), userID, null, 0, false, null, callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return getMessageManager().sendMessage(getMessageManager().createTextMessage(text), null, groupID, priority, false, null, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return getMessageManager().sendMessage(getMessageManager().createCustomMessage(customData), null, groupID, priority, false, null, callback);
    }

    public void createGroup(String groupType, String groupID, String groupName, V2TIMValueCallback<String> callback) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupType = groupType;
        info.groupID = groupID;
        info.groupName = groupName;
        getGroupManager().createGroup(info, null, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        getGroupManager().join(groupID, message, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) { getGroupManager().quit(groupID, callback); }
    public void dismissGroup(String groupID, V2TIMCallback callback) { getGroupManager().dismiss(groupID, callback); }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (!ready(callback)) return;
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            if (!user(callback, id)) return;
            list.add(users.get(id));
        }
        ok(callback, "getUsersInfo " + userIDList, list);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (!ready(callback)) return;
        V2TIMUserFullInfo p = users.get(me);
        if (info.nickName != null) p.nickName = info.nickName;
        if (info.faceUrl != null) p.faceUrl = info.faceUrl;
        if (info.selfSignature != null) p.selfSignature = info.selfSignature;
        if (info.gender != null) p.gender = info.gender;
        if (info.allowType != null) p.allowType = info.allowType;
        if (info.role != null) p.role = info.role;
        if (info.level != null) p.level = info.level;
        if (info.birthday != null) p.birthday = info.birthday;
        if (info.customInfo != null) {
            Map<String, byte[]> custom = p.getCustomInfo();
            custom.putAll(info.customInfo);
            p.customInfo = custom;
        }
        ok(callback, "setSelfInfo " + me);
        emit(sdkListeners, l -> l.onSelfInfoUpdated(p));
    }
}
