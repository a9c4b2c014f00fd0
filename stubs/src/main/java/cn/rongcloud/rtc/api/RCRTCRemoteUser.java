// Stand-in for the media engine SDK's remote user in a room.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

public abstract class RCRTCRemoteUser {

    public abstract String getUserId();

    /**
     * The user's published streams, audio and video apart; empty when none.
     */
    public abstract List<RCRTCInputStream> getStreams();

    public abstract RCRTCInputStream getStream(String tag, RCRTCMediaType mediaType);
}
