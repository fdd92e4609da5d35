// Stand-in for the TRTC SDK's TRTCCloudListener (LiteAVSDK_TRTC): the callbacks the TRTCCloud stand-in
// raises for the local side.
package com.tencent.trtc;

import java.util.ArrayList;

public abstract class TRTCCloudListener {
    // result > 0: ms it took to enter; < 0: error code
    public void onEnterRoom(long result) {}
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {}
}
