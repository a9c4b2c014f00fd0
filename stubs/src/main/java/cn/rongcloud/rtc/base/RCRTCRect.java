// Stand-in for the media engine SDK's rectangle (watermark position).
package cn.rongcloud.rtc.base;

public class RCRTCRect {
}
