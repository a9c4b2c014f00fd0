/*
 * Subclasses the RTC video view so call code has its own view type. Both constructors and all five
 * overrides pass their arguments unchanged to the superclass, so rendering, mirroring, scaling and
 * frame callbacks behave exactly as in RCRTCVideoView.
 */
package cn.rongcloud.callplus.api;

import android.content.Context;
import android.util.AttributeSet;

import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.api.stream.view.RCRTCRendererEventsListener;
import cn.rongcloud.rtc.core.EglRenderer;
import cn.rongcloud.rtc.core.RendererCommon;

public class RCCallPlusVideoView extends RCRTCVideoView {
    public RCCallPlusVideoView(Context context) {
        super(context);
    }

    /**
     * This is the constructor Android calls when the view is inflated from an XML layout.
     */
    public RCCallPlusVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMirror(boolean mirror) {
        super.setMirror(mirror);
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType) {
        super.setScalingType(scalingType);
    }

    @Override
    public void setRendererEventsListener(RCRTCRendererEventsListener rendererEventsListener) {
        super.setRendererEventsListener(rendererEventsListener);
    }

    /**
     * The scale value goes unchanged to the superclass, which applies it to the frames given to
     * the listener.
     */
    @Override
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        super.addFrameListener(listener, scale);
    }

    @Override
    public void removeFrameListener(EglRenderer.FrameListener listener) {
        super.removeFrameListener(listener);
    }
}
