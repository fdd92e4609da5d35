/*
 * Maps JS integer codes to voice-room seat states, TRTC audio quality and audio-effect enums, and
 * maps seat states back for JS. It also renders voice-room rooms, users and seats as fastjson
 * objects for RYVoiceRoomListener. Each mapping starts from a default and overrides it only for
 * codes it recognises, so out-of-range codes never throw. hyStatus and jsStatus are inverses for
 * the three seat states, and jsSeatInfoList uses jsStatus so JS sees seat codes in its own
 * numbering.
 */
package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDef;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloudDef;

import java.util.List;

/**
 * 语音房数据转换: JS 枚举值 <-> SDK 值, 房间/成员/麦位对象 -> JSON
 */
public class RYTrtcVoiceRoomDataModel {
    /**
     * Filled lazily by getInstance. RYTrtcLiveRoomDataModel reaches the same instance for its
     * effect mappings.
     */
    public static RYTrtcVoiceRoomDataModel instance;

    public static RYTrtcVoiceRoomDataModel getInstance() {
        if (instance == null) {
            instance = new RYTrtcVoiceRoomDataModel();
        }
        return instance;
    }

    /**
     * 麦位状态: 0 空闲, 1 有人, 2 关闭; 其他值按空闲
     */
    public int hyStatus(int jsStatus) {
        // Starts at unused so any code other than 1 or 2 stays there; for example, 7 gives
        // STATUS_UNUSED.
        int status = TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED;
        switch (jsStatus) {
            case 1:
                status = TRTCVoiceRoomDef.SeatInfo.STATUS_USED;
                break;
            case 2:
                status = TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE;
                break;
        }
        return status;
    }

    public int jsStatus(int status) {
        // Reverse of hyStatus: any SDK status other than used or closed reports 0 to JS.
        int jsStatus = 0;
        switch (status) {
            case TRTCVoiceRoomDef.SeatInfo.STATUS_USED:
                jsStatus = 1;
                break;
            case TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE:
                jsStatus = 2;
                break;
        }
        return jsStatus;
    }

    /**
     * 音质: 0 语音, 1 默认, 2 音乐; 其他值按默认
     */
    public int hyAudioQuality(int jsQuality) {
        // Example: 0 gives speech and 2 gives music, while 1 or 9 keep the default set here.
        int quality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
        switch (jsQuality) {
            case 0:
                quality = TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH;
                break;
            case 2:
                quality = TRTCCloudDef.TRTC_AUDIO_QUALITY_MUSIC;
                break;
        }
        return quality;
    }

    /**
     * 混响 0-7, 变声 0-11 按序号对应; 超出范围按 0(关闭)
     */
    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int jsType) {
        // values() lists constants in declaration order, so the code acts as an ordinal. For
        // example, 3 gives the fourth reverb constant and 100 gives the first.
        TXAudioEffectManager.TXVoiceReverbType[] types = TXAudioEffectManager.TXVoiceReverbType.values();
        return types[jsType >= 0 && jsType < types.length ? jsType : 0];
    }

    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int jsType) {
        TXAudioEffectManager.TXVoiceChangerType[] types = TXAudioEffectManager.TXVoiceChangerType.values();
        return types[jsType >= 0 && jsType < types.length ? jsType : 0];
    }

    public JSONObject jsRoomInfo(TRTCVoiceRoomDef.RoomInfo roomInfo) {
        JSONObject json = new JSONObject();
        json.put("roomId", roomInfo.roomId);
        json.put("roomName", roomInfo.roomName);
        json.put("coverUrl", roomInfo.coverUrl);
        json.put("ownerId", roomInfo.ownerId);
        json.put("ownerName", roomInfo.ownerName);
        json.put("memberCount", roomInfo.memberCount);
        // needRequest is the one field this room info adds over the live-room form of room info.
        json.put("needRequest", roomInfo.needRequest);
        return json;
    }

    public JSONArray jsRoomInfoList(List<TRTCVoiceRoomDef.RoomInfo> roomInfoList) {
        JSONArray array = new JSONArray();
        for (TRTCVoiceRoomDef.RoomInfo roomInfo : roomInfoList) {
            array.add(jsRoomInfo(roomInfo));
        }
        return array;
    }

    public JSONObject jsUserInfo(TRTCVoiceRoomDef.UserInfo userInfo) {
        JSONObject json = new JSONObject();
        json.put("userId", userInfo.userId);
        json.put("userName", userInfo.userName);
        // The avatar key here is userAvatar, while live-room users use avatarUrl, so JS shared
        // between both must read the right one.
        json.put("userAvatar", userInfo.userAvatar);
        return json;
    }

    public JSONArray jsUserInfoList(List<TRTCVoiceRoomDef.UserInfo> userInfoList) {
        JSONArray array = new JSONArray();
        for (TRTCVoiceRoomDef.UserInfo userInfo : userInfoList) {
            array.add(jsUserInfo(userInfo));
        }
        return array;
    }

    public JSONArray jsSeatInfoList(List<TRTCVoiceRoomDef.SeatInfo> seatInfoList) {
        JSONArray array = new JSONArray();
        for (TRTCVoiceRoomDef.SeatInfo seatInfo : seatInfoList) {
            JSONObject json = new JSONObject();
            // Status goes through jsStatus so JS gets 0, 1 or 2 rather than raw SDK constants.
            // mute and userId are copied as they are.
            json.put("status", jsStatus(seatInfo.status));
            json.put("mute", seatInfo.mute);
            json.put("userId", seatInfo.userId);
            array.add(json);
        }
        return array;
    }
}
