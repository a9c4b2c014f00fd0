// Stand-in for the media engine SDK's audio route listener.
package cn.rongcloud.rtc.audioroute;

public interface IRCRTCAudioRouteListener {

    void onRouteChanged(RCAudioRouteType type);
}
