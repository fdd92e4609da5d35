/*
 * Event listener that a live-room client implements. It covers room and membership changes,
 * co-anchor and room PK requests with a timeout, being kicked or leaving PK, and room text or
 * custom messages with their sender.
 */
package com.garviren.tencentimpro.model.liveRoom;

/**
 * 直播房间事件: 本端进房得到的房间信息与已在推流的主播, 以及房间里其他成员的操作带来的变化。
 */
public interface TRTCLiveRoomDelegate {
    void onDebugLog(String message);

    void onRoomInfoChange(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo);

    void onRoomDestroy(String roomId);

    /**
     * Anchor events pass only a user id, while audience events pass a full TRTCLiveUserInfo.
     */
    void onAnchorEnter(String userId);

    void onAnchorExit(String userId);

    void onAudienceEnter(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);

    void onAudienceExit(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);

    void onRequestJoinAnchor(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, String reason, int timeout);

    void onKickoutJoinAnchor();

    void onRequestRoomPK(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo, int timeout);

    void onQuitRoomPK();

    void onRecvRoomTextMsg(String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);

    /**
     * Unlike onRecvRoomTextMsg, this also passes a cmd string beside the message body.
     */
    void onRecvRoomCustomMsg(String cmd, String message, TRTCLiveRoomDef.TRTCLiveUserInfo userInfo);
}
