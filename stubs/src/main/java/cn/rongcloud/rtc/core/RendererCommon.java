// Stand-in for the media engine SDK's renderer constants.
package cn.rongcloud.rtc.core;

public class RendererCommon {

    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}
