/*
 * Translates the small integer codes used on the JS side into TRTC, beauty and audio-effect
 * constants. It also turns live-room and live-user objects into fastjson objects for
 * RYLiveRoomListener. Each hy* method maps a JS code to an SDK value and falls back for codes it
 * does not know. Reverb and voice-changer mappings are delegated to RYTrtcVoiceRoomDataModel, so
 * both room kinds read those codes alike. Each js* method copies fields one by one, and the list
 * forms apply it to each element in input order.
 */
package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDef;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 直播房间: JS 与 TRTC 之间的编号换算, 以及房间、用户信息转成 JS 对象。
 */
public class RYTrtcLiveRoomDataModel {
    /**
     * Filled lazily by getInstance on first use.
     */
    public static RYTrtcLiveRoomDataModel instance;

    // JS 分辨率编号 0..19 依次对应 TRTC 的分辨率
    private static final int[] VIDEO_RESOLUTIONS = {
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_120_120, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_160,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_270_270, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_480,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_120, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_280_210, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_400_300, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_720,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_160_90, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_256_144,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_270,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_960_540,
            TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720, TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1920_1080};

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static RYTrtcLiveRoomDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcLiveRoomDataModel();
        }
        return instance;
    }

    /**
     * 0 光滑, 1 自然, 2 P图; 其他按光滑。
     */
    public int hyBeautyStyle(int jsStyle) {
        // Example: 1 gives TXBeautyStyleNature, while 5 or -1 fall to default and give
        // TXBeautyStyleSmooth, the same as 0.
        switch (jsStyle) {
            case 1:
                return TXBeautyManager.TXBeautyStyleNature;
            case 2:
                return TXBeautyManager.TXBeautyStylePitu;
            default:
                return TXBeautyManager.TXBeautyStyleSmooth;
        }
    }

    /**
     * 超出 0..19 的编号按 640x360。
     */
    public int hyVideoResolution(int jsResolution) {
        // Example: 16 and 25 both yield 640x360, 16 through its table slot and 25 through this
        // guard. The guard keeps the array lookup from throwing ArrayIndexOutOfBoundsException.
        if (jsResolution < 0 || jsResolution >= VIDEO_RESOLUTIONS.length) {
            return TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
        }
        return VIDEO_RESOLUTIONS[jsResolution];
    }

    /**
     * 0 横屏, 其他竖屏。
     */
    public int hyVideoResolutionMode(int jsMode) {
        // Only the exact value 0 selects landscape; 1, -1 or any other code gives portrait.
        return jsMode == 0 ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
    }

    /**
     * 0 大画面, 1 小画面, 2 辅流; 其他按大画面。
     */
    public int hyVideoStreamType(int jsType) {
        // Example: 2 gives the sub stream, and 3 falls through to the big stream like 0.
        switch (jsType) {
            case 1:
                return TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL;
            case 2:
                return TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB;
            default:
                return TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
        }
    }

    /**
     * 混响、变声与语音房同一换算。
     */
    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int jsType) {
        // Delegating means a code selects the same effect in live and voice rooms. The voice-room
        // model bounds-checks the code against the enum's length.
        return RYTrtcVoiceRoomDataModel.getInstance().hyVoiceReverbType(jsType);
    }

    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int jsType) {
        return RYTrtcVoiceRoomDataModel.getInstance().hyVoiceChangeType(jsType);
    }

    /**
     * Copies six fields. roomInfo must not be null, or the first field read throws
     * NullPointerException.
     */
    public JSONObject jsLiveRoomInfo(TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo) {
        JSONObject jsRoomInfo = new JSONObject();
        jsRoomInfo.put("roomId", roomInfo.roomId);
        jsRoomInfo.put("roomName", roomInfo.roomName);
        jsRoomInfo.put("coverUrl", roomInfo.coverUrl);
        jsRoomInfo.put("ownerId", roomInfo.ownerId);
        jsRoomInfo.put("ownerName", roomInfo.ownerName);
        jsRoomInfo.put("memberCount", roomInfo.memberCount);
        return jsRoomInfo;
    }

    /**
     * The output array follows the input list's order, and an empty list yields an empty array.
     */
    public JSONArray jsLiveRoomInfoList(List<TRTCLiveRoomDef.TRTCLiveRoomInfo> roomInfoList) {
        JSONArray list = new JSONArray();
        for (TRTCLiveRoomDef.TRTCLiveRoomInfo roomInfo : roomInfoList) {
            list.add(jsLiveRoomInfo(roomInfo));
        }
        return list;
    }

    /**
     * streamId is copied as is; TRTCLiveRoom builds users who are not in its anchor table with a
     * null streamId.
     */
    public JSONObject jsLiveUserInfo(TRTCLiveRoomDef.TRTCLiveUserInfo userInfo) {
        JSONObject jsUserInfo = new JSONObject();
        jsUserInfo.put("userId", userInfo.userId);
        jsUserInfo.put("userName", userInfo.userName);
        jsUserInfo.put("avatarUrl", userInfo.avatarUrl);
        jsUserInfo.put("streamId", userInfo.streamId);
        return jsUserInfo;
    }

    public JSONArray jsLiveUserInfoList(List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfoList) {
        JSONArray list = new JSONArray();
        for (TRTCLiveRoomDef.TRTCLiveUserInfo userInfo : userInfoList) {
            list.add(jsLiveUserInfo(userInfo));
        }
        return list;
    }
}
