// Stand-in for the media engine SDK's renderer (only the frame listener type is used).
package cn.rongcloud.rtc.core;

import android.graphics.Bitmap;

public class EglRenderer {

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
