/*
 * Listener contract for voice room events: room removal and info, the seat list and per-seat
 * changes by index, audience arrivals and exits, per-user volume, room text and custom messages,
 * and invitations tracked by an id string.
 */
package com.garviren.tencentimpro.model.voiceRoom;

import java.util.List;

/**
 * 语音房事件: 本端操作引起的变化和其他成员的变化(经 IM 群/信令)都会回调一次
 */
public interface TRTCVoiceRoomDelegate {
    void onRoomDestroy(String roomId);
    void onRoomInfoChange(TRTCVoiceRoomDef.RoomInfo roomInfo);
    void onSeatListChange(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList);
    void onAnchorEnterSeat(int index, TRTCVoiceRoomDef.UserInfo user);
    void onAnchorLeaveSeat(int index, TRTCVoiceRoomDef.UserInfo user);
    /**
     * The boolean carries the new state, so one method reports both muting and unmuting, and
     * onSeatClose likewise reports both closing and reopening.
     */
    void onSeatMute(int index, boolean isMute);
    void onSeatClose(int index, boolean isClose);
    void onAudienceEnter(TRTCVoiceRoomDef.UserInfo userInfo);
    void onAudienceExit(TRTCVoiceRoomDef.UserInfo userInfo);
    void onUserVolumeUpdate(String userId, int volume);
    void onRecvRoomTextMsg(String message, TRTCVoiceRoomDef.UserInfo userInfo);
    void onRecvRoomCustomMsg(String cmd, String message, TRTCVoiceRoomDef.UserInfo userInfo);
    void onReceiveNewInvitation(String id, String inviter, String cmd, String content);
    void onInviteeAccepted(String id, String invitee);
    void onInviteeRejected(String id, String invitee);
    void onInvitationCancelled(String id, String inviter);
}
