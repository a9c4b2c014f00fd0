// Stand-in for the media engine SDK's video view: an Android view that keeps its settings (no rendering).
package cn.rongcloud.rtc.api.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.rongcloud.rtc.api.stream.view.RCRTCRendererEventsListener;
import cn.rongcloud.rtc.core.EglRenderer;
import cn.rongcloud.rtc.core.RendererCommon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RCRTCVideoView extends FrameLayout {

    private boolean mMirror;
    private RendererCommon.ScalingType mScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private RCRTCRendererEventsListener mRendererEventsListener;
    private final List<EglRenderer.FrameListener> mFrameListeners = new CopyOnWriteArrayList<>();

    public RCRTCVideoView(Context context) {
        super(context);
    }

    public RCRTCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        mScalingType = scalingType;
    }

    public void setRendererEventsListener(RCRTCRendererEventsListener listener) {
        mRendererEventsListener = listener;
    }

    /**
     * Listeners are only stored and the scale is ignored, so onFrame is never called in this stub;
     * the SDK's view hands its rendered frames to these listeners as bitmaps.
     */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        mFrameListeners.add(listener);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        mFrameListeners.remove(listener);
    }
}
