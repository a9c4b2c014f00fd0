// Stand-in for the media engine SDK's video stream view holder.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.stream.RCRTCVideoView;

public interface RCRTCVideoStream {

    void setVideoView(RCRTCVideoView view);

    /**
     * Exactly the view last set, or null.
     */
    RCRTCVideoView getVideoView();
}
