// Stand-in for the media engine SDK's stream: what every local and remote stream has.
package cn.rongcloud.rtc.base;

public interface RCRTCStream {

    /**
     * DEFAULT is the default mic/camera pair; the others are streams an app adds.
     */
    enum RCRTCType {
        DEFAULT, CUSTOM, SCREEN_SHARE, FILE
    }

    /**
     * userId + "_" + tag; audio and video of one publication share it.
     */
    String getStreamId();

    String getUserId();

    String getTag();

    RCRTCMediaType getMediaType();

    RCRTCType getType();

    /**
     * DISABLED while the publisher has muted the stream.
     */
    RCRTCResourceState getResourceState();
}
