// Stand-in for the media engine SDK's proxy setting (stored in the config only).
package cn.rongcloud.rtc.api.socks;

public class RCRTCProxy {
}
