package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDef;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDelegate;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 直播房间事件转给 JS: {"eventType": 事件名, ...}; onDebugLog 只在 isDebugLog 时转。
 */
public class RYLiveRoomListener {
    private UniJSCallback callback;
    private boolean isDebugLog;
    private final RYTrtcLiveRoomDataModel dataModel = RYTrtcLiveRoomDataModel.getInstance();

    public void setCallback(UniJSCallback callback) {
        this.callback = callback;
    }

    public void setIsDebugLog(boolean isDebugLog) {
        this.isDebugLog = isDebugLog;
    }

    public TRTCLiveRoomDelegate getListener() {
        return delegate;
    }

    private JSONObject event(String eventType) {
        JSONObject ret = new JSONObject();
        ret.put("eventType", eventType);
        return ret;
    }

    private JSONObject event(String eventType, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        JSONObject ret = event(eventType);
        ret.put("userInfo", dataModel.jsLiveUserInfo(userInfo));
        return ret;
    }

    private void send(JSONObject ret) {
        if (callback != null) callback.invokeAndKeepAlive(ret);
    }

    private final TRTCLiveRoomDelegate delegate = new TRTCLiveRoomDelegate() {
        @Override
        public void onDebugLog(String message) {
            if (!isDebugLog) return;
            JSONObject ret = event("onDebugLog");
            ret.put("message", message);
            send(ret);
        }

        @Override
        public void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
            JSONObject ret = event("onRoomInfoChange");
            ret.put("roomInfo", dataModel.jsLiveRoomInfo(roomInfo));
            send(ret);
        }

        @Override
        public void onRoomDestroy(String roomId) {
            JSONObject ret = event("onRoomDestroy");
            ret.put("roomId", roomId);
            send(ret);
        }

        @Override
        public void onAnchorEnter(String userId) {
            JSONObject ret = event("onAnchorEnter");
            ret.put("userId", userId);
            send(ret);
        }

        @Override
        public void onAnchorExit(String userId) {
            JSONObject ret = event("onAnchorExit");
            ret.put("userId", userId);
            send(ret);
        }

        @Override
        public void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            send(event("onAudienceEnter", userInfo));
        }

        @Override
        public void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            send(event("onAudienceExit", userInfo));
        }

        @Override
        public void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeout) {
            JSONObject ret = event("onRequestJoinAnchor", userInfo);
            ret.put("reason", reason);
            ret.put("timeout", timeout);
            send(ret);
        }

        @Override
        public void onKickoutJoinAnchor() {
            send(event("onKickoutJoinAnchor"));
        }

        @Override
        public void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeout) {
            JSONObject ret = event("onRequestRoomPK", userInfo);
            ret.put("timeout", timeout);
            send(ret);
        }

        @Override
        public void onQuitRoomPK() {
            send(event("onQuitRoomPK"));
        }

        @Override
        public void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            JSONObject ret = event("onRecvRoomTextMsg", userInfo);
            ret.put("message", message);
            send(ret);
        }

        @Override
        public void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            JSONObject ret = event("onRecvRoomCustomMsg", userInfo);
            ret.put("cmd", cmd);
            ret.put("message", message);
            send(ret);
        }
    };
}
