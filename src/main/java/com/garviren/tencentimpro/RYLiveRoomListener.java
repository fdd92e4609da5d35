/*
 * Bridges the live-room delegate to JS. TRTCLiveRoom calls the delegate returned by getListener.
 * Each delegate method converts room or user objects with RYTrtcLiveRoomDataModel and passes
 * key/value pairs to the inherited emit. The debug switch is the only mutable state here;
 * setIsDebugLog sets it from outside and every log line checks it.
 */
package com.garviren.tencentimpro;

import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDef;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDelegate;

/**
 * 直播房间事件转给 JS: {"eventType": 事件名, ...}; onDebugLog 只在 isDebugLog 时转。
 */
public class RYLiveRoomListener extends RYListenerBase {
    /**
     * False by default, so debug messages are dropped until setIsDebugLog(true) is called.
     */
    private boolean isDebugLog;
    /**
     * Process-wide converter, taken once when this listener is built.
     */
    private final RYTrtcLiveRoomDataModel roomDataModel = RYTrtcLiveRoomDataModel.getInstance();

    public void setIsDebugLog(boolean isDebugLog) {
        this.isDebugLog = isDebugLog;
    }

    public TRTCLiveRoomDelegate getListener() {
        return delegate;
    }

    /**
     * The delegate reads isDebugLog and roomDataModel from the enclosing listener at call time, so
     * changing the switch affects the next event.
     */
    private final TRTCLiveRoomDelegate delegate = new TRTCLiveRoomDelegate() {
        @Override
        public void onDebugLog(String message) {
            if (!isDebugLog) return;
            emit("onDebugLog", "message", message);
        }

        @Override
        public void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
            emit("onRoomInfoChange", "roomInfo", roomDataModel.jsLiveRoomInfo(roomInfo));
        }

        @Override
        public void onRoomDestroy(String roomId) {
            emit("onRoomDestroy", "roomId", roomId);
        }

        @Override
        public void onAnchorEnter(String userId) {
            emit("onAnchorEnter", "userId", userId);
        }

        @Override
        public void onAnchorExit(String userId) {
            emit("onAnchorExit", "userId", userId);
        }

        @Override
        public void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            emit("onAudienceEnter", "userInfo", roomDataModel.jsLiveUserInfo(userInfo));
        }

        @Override
        public void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            emit("onAudienceExit", "userInfo", roomDataModel.jsLiveUserInfo(userInfo));
        }

        @Override
        public void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeout) {
            // The requester's reason and the timeout are passed on unchanged beside the converted
            // user, so JS can show the request and its deadline.
            emit("onRequestJoinAnchor", "userInfo", roomDataModel.jsLiveUserInfo(userInfo),
                    "reason", reason, "timeout", timeout);
        }

        @Override
        public void onKickoutJoinAnchor() {
            // Kick-out and PK quit carry no data; JS gets only the eventType.
            emit("onKickoutJoinAnchor");
        }

        @Override
        public void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeout) {
            emit("onRequestRoomPK", "userInfo", roomDataModel.jsLiveUserInfo(userInfo), "timeout", timeout);
        }

        @Override
        public void onQuitRoomPK() {
            emit("onQuitRoomPK");
        }

        @Override
        public void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            // Room text and custom messages attach the sender converted by jsLiveUserInfo. Custom
            // ones also pass the sender's cmd string through.
            emit("onRecvRoomTextMsg", "userInfo", roomDataModel.jsLiveUserInfo(userInfo), "message", message);
        }

        @Override
        public void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
            emit("onRecvRoomCustomMsg", "userInfo", roomDataModel.jsLiveUserInfo(userInfo),
                    "cmd", cmd, "message", message);
        }
    };
}
