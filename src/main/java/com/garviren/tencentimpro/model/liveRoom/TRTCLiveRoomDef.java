/*
 * Plain data holders for the live room: a login config, the parameters for creating a room, a
 * room's public details, and one member's identity with an optional stream id. Every field is
 * public and mutable, and nothing checks it.
 */
package com.garviren.tencentimpro.model.liveRoom;

public class TRTCLiveRoomDef {

    /**
     * 登录配置: 观众是否优先走 CDN 播放及其播放域名 (本模型不做 CDN 播放, login 不读它)。
     */
    public static class TRTCLiveRoomConfig {
        public boolean useCDNFirst;
        public String cdnPlayDomain;

        public TRTCLiveRoomConfig(boolean useCDNFirst, String cdnPlayDomain) {
            this.useCDNFirst = useCDNFirst;
            this.cdnPlayDomain = cdnPlayDomain;
        }
    }

    /**
     * Has only the default constructor, so callers set both fields after creating it, and either
     * may stay null.
     */
    public static class TRTCCreateRoomParam {
        public String roomName;
        public String coverUrl;
    }

    public static class TRTCLiveRoomInfo {
        /**
         * This is an int, while TRTCLiveRoomDelegate.onRoomDestroy passes the room id as a String.
         */
        public int roomId;
        public String roomName;
        public String coverUrl;
        public String ownerId;
        public String ownerName;
        public int memberCount;
    }

    public static class TRTCLiveUserInfo {
        public String userId;
        public String userName;
        public String avatarUrl;
        public String streamId;     // 正在推流的主播才有

        /**
         * Stores each argument as given, null included.
         */
        public TRTCLiveUserInfo(String userId, String userName, String avatarUrl, String streamId) {
            this.userId = userId;
            this.userName = userName;
            this.avatarUrl = avatarUrl;
            this.streamId = streamId;
        }
    }
}
