/*
 * Three result callbacks for live-room calls: each passes a status code and a message, and two of
 * them also pass a list of room or user records.
 */
package com.garviren.tencentimpro.model.liveRoom;

import java.util.List;

/**
 * 直播房间的结果回调: code 为 0 表示成功, 否则 msg 说明原因。
 */
public interface TRTCLiveRoomCallback {
    interface ActionCallback {
        void onCallback(int code, String msg);
    }

    interface RoomInfoCallback {
        void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> list);
    }

    interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> list);
    }
}
