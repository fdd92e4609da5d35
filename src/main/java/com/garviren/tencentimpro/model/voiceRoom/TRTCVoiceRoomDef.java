/*
 * Plain records with public mutable fields and no logic, carried by the voice room callbacks and
 * delegate: seat state, room summaries, user profiles and a bundle of room settings.
 */
package com.garviren.tencentimpro.model.voiceRoom;

import java.util.List;

public class TRTCVoiceRoomDef {

    public static class RoomParam {
        public String roomName;
        public String coverUrl;
        public boolean needRequest;
        public int seatCount;
        public List<SeatInfo> seatInfoList;
    }

    public static class SeatInfo {
        /**
         * These are the codes for the status field below; an int field defaults to 0, so a new
         * SeatInfo reads as STATUS_UNUSED until status is set.
         */
        public static final int STATUS_UNUSED = 0;
        public static final int STATUS_USED = 1;
        public static final int STATUS_CLOSE = 2;

        public int status;
        public boolean mute;
        public String userId;
    }

    public static class RoomInfo {
        public int roomId;
        public String roomName;
        public String coverUrl;
        public String ownerId;
        public String ownerName;
        public int memberCount;
        public boolean needRequest;
    }

    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;
    }
}
