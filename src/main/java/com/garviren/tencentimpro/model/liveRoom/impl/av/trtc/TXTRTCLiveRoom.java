/*
 * Process-wide singleton that gives out the shared TRTCCloud engine for the context stored by
 * init, and forwards screen-capture start, stop, pause and resume to that engine. init must run
 * first so that getTRTCCloud has a context, and each later call resolves the same engine that the
 * voice room also uses.
 */
package com.garviren.tencentimpro.model.liveRoom.impl.av.trtc;

import android.content.Context;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

/**
 * 直播房间的 TRTC 入口: 房间与屏幕分享用同一个 TRTCCloud。
 */
public class TXTRTCLiveRoom {
    private static TXTRTCLiveRoom sInstance;
    private Context mContext;

    public static synchronized TXTRTCLiveRoom getInstance() {
        if (sInstance == null) {
            sInstance = new TXTRTCLiveRoom();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public TRTCCloud getTRTCCloud() {
        // The engine is looked up on every call instead of being cached in a field.
        return TRTCCloud.sharedInstance(mContext);
    }

    public void startScreenCapture(int streamType, TRTCCloudDef.TRTCVideoEncParam encParams, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        getTRTCCloud().startScreenCapture(streamType, encParams, shareParams);
    }

    public void stopScreenCapture() {
        getTRTCCloud().stopScreenCapture();
    }

    public void pauseScreenCapture() {
        getTRTCCloud().pauseScreenCapture();
    }

    public void resumeScreenCapture() {
        getTRTCCloud().resumeScreenCapture();
    }
}
