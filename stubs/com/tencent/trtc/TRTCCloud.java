// Stand-in for the TRTC SDK's engine TRTCCloud (LiteAVSDK_TRTC: its engine is Android-native only and throws
// UnsatisfiedLinkError off a device). A plain device/renderer/media engine stand-in: it keeps what it is told
// (room, role, local/remote views, mute, volumes, screen capture), answers its listener for the local side
// and sends no media. State is public so a host can see what the engine was told.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TXAudioEffectManager mAudioEffectManager = new TXAudioEffectManager();
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private TRTCCloudListener mListener;
    private Runnable mVolumeTask;

    public TRTCCloudDef.TRTCParams params;   // the room entered, null when out of a room
    public boolean localAudio;
    public int audioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    public boolean localAudioMuted;
    public boolean allRemoteAudioMuted;
    public final Set<String> remoteAudioMuted = new HashSet<>();
    public int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    public int audioCaptureVolume = 100;
    public int audioPlayoutVolume = 100;
    public TXCloudVideoView localView;
    public boolean frontCamera = true;
    public int localViewMirror = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public String otherRoom;                  // the ConnectOtherRoom parameter while connected
    public boolean screenCapture;
    public boolean screenCapturePaused;

    /**
     * The context is ignored here, whereas the SDK builds its engine from it.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.exitRoom();
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    /**
     * The scene is ignored and the listener is called at once, on the calling thread, before this
     * returns; the SDK reports entry later. Every failed check gives -1 rather than the SDK's
     * distinct error codes, and the max keeps a same-millisecond entry, timed as 0, at 1, because
     * 0 would be neither success nor error.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        long start = SystemClock.elapsedRealtime();
        if (param == null || param.sdkAppId <= 0 || param.roomId <= 0 || TextUtils.isEmpty(param.userId)
                || TextUtils.isEmpty(param.userSig)) {
            if (mListener != null) mListener.onEnterRoom(-1);
            return;
        }
        this.params = param;
        if (mListener != null) mListener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
    }

    /**
     * Unlike the SDK, this raises no exit callback, and the listener here has none to raise.
     */
    public void exitRoom() {
        params = null;
        localAudio = false;
        localView = null;
        remoteViews.clear();
        otherRoom = null;
        screenCapture = false;
        enableAudioVolumeEvaluation(0);
    }

    /**
     * Only the stored role changes; no role-switch callback is raised, unlike the SDK.
     */
    public void switchRole(int role) {
        if (params != null) params.role = role;
    }

    public void startLocalAudio(int quality) {
        audioQuality = quality;
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) remoteAudioMuted.add(userId); else remoteAudioMuted.remove(userId);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
        remoteAudioMuted.clear();
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    // Every interval ms the listener hears the local user's volume while capturing; no device, so it is silence (0).
    public void enableAudioVolumeEvaluation(int intervalMs) {
        if (mVolumeTask != null) mHandler.removeCallbacks(mVolumeTask);
        mVolumeTask = null;
        if (intervalMs <= 0) return;
        mVolumeTask = new Runnable() {
            @Override
            public void run() {
                ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
                if (params != null && localAudio && !localAudioMuted) {
                    TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
                    info.userId = params.userId;
                    volumes.add(info);
                }
                if (mListener != null && params != null) mListener.onUserVoiceVolume(volumes, 0);
                mHandler.postDelayed(this, intervalMs);
            }
        };
        mHandler.postDelayed(mVolumeTask, intervalMs);
    }

    /**
     * No camera opens and nothing is drawn into the view; the SDK renders the local camera here.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setLocalViewMirror(int mirrorType) {
        localViewMirror = mirrorType;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    // param: JSON with the other room's "roomId" and "userId"
    public void ConnectOtherRoom(String param) {
        if (params != null) otherRoom = param;
    }

    public void DisconnectOtherRoom() {
        otherRoom = null;
    }

    /**
     * All three arguments are ignored and no capture starts; the SDK begins recording the screen.
     */
    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        screenCapture = true;
        screenCapturePaused = false;
    }

    public void stopScreenCapture() {
        screenCapture = false;
        screenCapturePaused = false;
    }

    public void pauseScreenCapture() {
        screenCapturePaused = screenCapture;
    }

    public void resumeScreenCapture() {
        screenCapturePaused = false;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return mAudioEffectManager;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }
}
