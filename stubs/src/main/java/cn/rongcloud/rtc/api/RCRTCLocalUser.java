// Stand-in for the media engine SDK's local user in a room: publishing and subscribing.
package cn.rongcloud.rtc.api;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;

import java.util.List;

public abstract class RCRTCLocalUser {

    public abstract String getUserId();

    /**
     * Only streams this engine created can be published.
     */
    public abstract void publishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback);

    public abstract void unpublishStreams(List<? extends RCRTCOutputStream> streams, IRCRTCResultCallback callback);

    /**
     * The streams now published by this device.
     */
    public abstract List<RCRTCOutputStream> getStreams();

    /**
     * Either list may be null. Subscribing needs the stream to be published in the room now; each
     * newly received stream then reports its first frame.
     */
    public abstract void subscribeStreams(List<? extends RCRTCInputStream> subscribe,
            List<? extends RCRTCInputStream> unsubscribe, IRCRTCResultCallback callback);
}
