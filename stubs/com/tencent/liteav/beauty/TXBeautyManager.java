// Stand-in for the TRTC SDK's TXBeautyManager (LiteAVSDK_TRTC): keeps the beauty settings it is given;
// it processes no video.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public class TXBeautyManager {
    public static final int TXBeautyStyleSmooth = 0, TXBeautyStyleNature = 1, TXBeautyStylePitu = 2;

    /**
     * Public readable fields exist only in this stub; the SDK class exposes setters and no
     * readable state.
     */
    public int beautyStyle;
    public int beautyLevel;
    public int whitenessLevel;
    public int ruddyLevel;
    public boolean sharpnessEnhancement;
    public Bitmap filter;
    public float filterStrength;

    public void setBeautyStyle(int style) {
        beautyStyle = style;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setWhitenessLevel(int level) {
        whitenessLevel = level;
    }

    public void setRuddyLevel(int level) {
        ruddyLevel = level;
    }

    public void enableSharpnessEnhancement(boolean enable) {
        sharpnessEnhancement = enable;
    }

    public void setFilter(Bitmap image) {
        filter = image;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }
}
