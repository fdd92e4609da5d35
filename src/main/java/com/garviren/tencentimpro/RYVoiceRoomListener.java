package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDef;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDelegate;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 语音房事件 -> JS: 每个事件经 invokeAndKeepAlive 回传 {"eventType": 回调名, ...}; 音量事件仅在 isUserVolume 时回传
 */
public class RYVoiceRoomListener {
    private UniJSCallback callback;
    private boolean isUserVolume;
    private final RYTrtcVoiceRoomDataModel dataModel = RYTrtcVoiceRoomDataModel.getInstance();

    public void setCallback(UniJSCallback callback) {
        this.callback = callback;
    }

    public void setIsUserVolume(boolean isUserVolume) {
        this.isUserVolume = isUserVolume;
    }

    private JSONObject event(String eventType) {
        JSONObject res = new JSONObject();
        res.put("eventType", eventType);
        return res;
    }

    private void send(JSONObject res) {
        if (callback != null) {
            callback.invokeAndKeepAlive(res);
        }
    }

    private void userEvent(String eventType, TRTCVoiceRoomDef.UserInfo userInfo) {
        JSONObject res = event(eventType);
        res.put("userInfo", dataModel.jsUserInfo(userInfo));
        send(res);
    }

    private void seatEvent(String eventType, int index, String key, Object value) {
        JSONObject res = event(eventType);
        res.put("index", index);
        res.put(key, value);
        send(res);
    }

    private void inviteEvent(String eventType, String id, String key, String userId) {
        JSONObject res = event(eventType);
        res.put("id", id);
        res.put(key, userId);
        send(res);
    }

    public TRTCVoiceRoomDelegate getListener() {
        return new TRTCVoiceRoomDelegate() {
            @Override
            public void onRoomDestroy(String roomId) {
                JSONObject res = event("onRoomDestroy");
                res.put("roomId", roomId);
                send(res);
            }

            @Override
            public void onRoomInfoChange(TRTCVoiceRoomDef.RoomInfo roomInfo) {
                JSONObject res = event("onRoomInfoChange");
                res.put("roomInfo", dataModel.jsRoomInfo(roomInfo));
                send(res);
            }

            @Override
            public void onSeatListChange(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList) {
                JSONObject res = event("onSeatListChange");
                res.put("seatInfoList", dataModel.jsSeatInfoList(seatInfoList));
                send(res);
            }

            @Override
            public void onAnchorEnterSeat(int index, TRTCVoiceRoomDef.UserInfo user) {
                seatEvent("onAnchorEnterSeat", index, "userInfo", dataModel.jsUserInfo(user));
            }

            @Override
            public void onAnchorLeaveSeat(int index, TRTCVoiceRoomDef.UserInfo user) {
                seatEvent("onAnchorLeaveSeat", index, "userInfo", dataModel.jsUserInfo(user));
            }

            @Override
            public void onSeatMute(int index, boolean isMute) {
                seatEvent("onSeatMute", index, "isMute", isMute);
            }

            @Override
            public void onSeatClose(int index, boolean isClose) {
                seatEvent("onSeatClose", index, "isClose", isClose);
            }

            @Override
            public void onAudienceEnter(TRTCVoiceRoomDef.UserInfo userInfo) {
                userEvent("onAudienceEnter", userInfo);
            }

            @Override
            public void onAudienceExit(TRTCVoiceRoomDef.UserInfo userInfo) {
                userEvent("onAudienceExit", userInfo);
            }

            @Override
            public void onUserVolumeUpdate(String userId, int volume) {
                if (!isUserVolume) return;
                JSONObject res = event("onUserVolumeUpdate");
                res.put("userId", userId);
                res.put("volume", volume);
                send(res);
            }

            @Override
            public void onRecvRoomTextMsg(String message, TRTCVoiceRoomDef.UserInfo userInfo) {
                JSONObject res = event("onRecvRoomTextMsg");
                res.put("message", message);
                res.put("userInfo", dataModel.jsUserInfo(userInfo));
                send(res);
            }

            @Override
            public void onRecvRoomCustomMsg(String cmd, String message, TRTCVoiceRoomDef.UserInfo userInfo) {
                JSONObject res = event("onRecvRoomCustomMsg");
                res.put("cmd", cmd);
                res.put("message", message);
                res.put("userInfo", dataModel.jsUserInfo(userInfo));
                send(res);
            }

            @Override
            public void onReceiveNewInvitation(String id, String inviter, String cmd, String content) {
                JSONObject res = event("onReceiveNewInvitation");
                res.put("id", id);
                res.put("inviter", inviter);
                res.put("cmd", cmd);
                res.put("content", content);
                send(res);
            }

            @Override
            public void onInviteeAccepted(String id, String invitee) {
                inviteEvent("onInviteeAccepted", id, "invitee", invitee);
            }

            @Override
            public void onInviteeRejected(String id, String invitee) {
                inviteEvent("onInviteeRejected", id, "invitee", invitee);
            }

            @Override
            public void onInvitationCancelled(String id, String inviter) {
                inviteEvent("onInvitationCancelled", id, "inviter", inviter);
            }
        };
    }
}
