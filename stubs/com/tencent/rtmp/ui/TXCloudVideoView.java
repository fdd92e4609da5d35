// Stand-in for the TRTC SDK's video view TXCloudVideoView (LiteAVSDK_TRTC): a plain view the engine
// stand-in is told to render into; it draws nothing.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
