// Stand-in for the media engine SDK's remote video stream, with the simulcast layer to receive.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.RCRTCVideoStream;
import cn.rongcloud.rtc.base.RCRTCStreamType;

public interface RCRTCVideoInputStream extends RCRTCInputStream, RCRTCVideoStream {

    RCRTCStreamType getStreamType();

    void setStreamType(RCRTCStreamType streamType);
}
