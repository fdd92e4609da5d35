/*
 * Bridges TRTCVoiceRoomDelegate events to JS. The voice room calls the delegate returned by
 * getListener, room and user objects are converted with RYTrtcVoiceRoomDataModel, and each call
 * ends in the inherited emit. Seat events carry the seat index beside the user or flag. Invitation
 * events pass the invitation ID, the peer and any cmd and content through untouched.
 */
package com.garviren.tencentimpro;

import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDef;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDelegate;

import java.util.List;

/**
 * 语音房事件 -> JS: 每个事件经 invokeAndKeepAlive 回传 {"eventType": 回调名, ...}; 音量事件仅在 isUserVolume 时回传
 */
public class RYVoiceRoomListener extends RYListenerBase {
    /**
     * False until setIsUserVolume(true) is called; while false, volume updates return before emit
     * is reached.
     */
    private boolean isUserVolume;
    private final RYTrtcVoiceRoomDataModel roomDataModel = RYTrtcVoiceRoomDataModel.getInstance();

    public void setIsUserVolume(boolean isUserVolume) {
        this.isUserVolume = isUserVolume;
    }

    public TRTCVoiceRoomDelegate getListener() {
        return delegate;
    }

    /**
     * The delegate reads isUserVolume and roomDataModel from the enclosing listener when called,
     * so toggling the switch affects the next event.
     */
    private final TRTCVoiceRoomDelegate delegate = new TRTCVoiceRoomDelegate() {
        @Override
        public void onRoomDestroy(String roomId) {
            emit("onRoomDestroy", "roomId", roomId);
        }

        @Override
        public void onRoomInfoChange(TRTCVoiceRoomDef.RoomInfo roomInfo) {
            emit("onRoomInfoChange", "roomInfo", roomDataModel.jsRoomInfo(roomInfo));
        }

        @Override
        public void onSeatListChange(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList) {
            // The whole seat list is sent on each change, each seat converted by jsSeatInfoList,
            // so JS can replace its copy rather than patch it.
            emit("onSeatListChange", "seatInfoList", roomDataModel.jsSeatInfoList(seatInfoList));
        }

        @Override
        public void onAnchorEnterSeat(int index, TRTCVoiceRoomDef.UserInfo user) {
            // index is the seat number as the room reports it; entering and leaving a seat share
            // the same payload shape.
            emit("onAnchorEnterSeat", "index", index, "userInfo", roomDataModel.jsUserInfo(user));
        }

        @Override
        public void onAnchorLeaveSeat(int index, TRTCVoiceRoomDef.UserInfo user) {
            emit("onAnchorLeaveSeat", "index", index, "userInfo", roomDataModel.jsUserInfo(user));
        }

        @Override
        public void onSeatMute(int index, boolean isMute) {
            // Mute and close each carry the seat index and one boolean, under isMute or isClose.
            emit("onSeatMute", "index", index, "isMute", isMute);
        }

        @Override
        public void onSeatClose(int index, boolean isClose) {
            emit("onSeatClose", "index", index, "isClose", isClose);
        }

        @Override
        public void onAudienceEnter(TRTCVoiceRoomDef.UserInfo userInfo) {
            emit("onAudienceEnter", "userInfo", roomDataModel.jsUserInfo(userInfo));
        }

        @Override
        public void onAudienceExit(TRTCVoiceRoomDef.UserInfo userInfo) {
            emit("onAudienceExit", "userInfo", roomDataModel.jsUserInfo(userInfo));
        }

        @Override
        public void onUserVolumeUpdate(String userId, int volume) {
            if (!isUserVolume) return;
            emit("onUserVolumeUpdate", "userId", userId, "volume", volume);
        }

        @Override
        public void onRecvRoomTextMsg(String message, TRTCVoiceRoomDef.UserInfo userInfo) {
            emit("onRecvRoomTextMsg", "message", message, "userInfo", roomDataModel.jsUserInfo(userInfo));
        }

        @Override
        public void onRecvRoomCustomMsg(String cmd, String message, TRTCVoiceRoomDef.UserInfo userInfo) {
            // Custom messages add the sender's cmd string; text messages have none.
            emit("onRecvRoomCustomMsg", "cmd", cmd, "message", message, "userInfo", roomDataModel.jsUserInfo(userInfo));
        }

        @Override
        public void onReceiveNewInvitation(String id, String inviter, String cmd, String content) {
            // The invitation ID is sent under id, not inviteId as in RYSignalingListener, so JS
            // handlers for the two must read different keys.
            emit("onReceiveNewInvitation", "id", id, "inviter", inviter, "cmd", cmd, "content", content);
        }

        @Override
        public void onInviteeAccepted(String id, String invitee) {
            emit("onInviteeAccepted", "id", id, "invitee", invitee);
        }

        @Override
        public void onInviteeRejected(String id, String invitee) {
            emit("onInviteeRejected", "id", id, "invitee", invitee);
        }

        @Override
        public void onInvitationCancelled(String id, String inviter) {
            emit("onInvitationCancelled", "id", id, "inviter", inviter);
        }
    };
}
