/*
 * Read-only view of a media stream's identity and state, except the stream type, which callers can
 * set as well as read.
 */
package cn.rongcloud.callplus.api;

public interface IRCCallPlusStream {

    String getUserId();

    String getStreamId();

    String getTag();

    RCCallPlusMediaType getMediaType();

    RCCallPlusResourceState getResourceState();

    void setStreamType(RCCallPlusStreamType streamType);

    RCCallPlusStreamType getStreamType();

    String toString();
}
