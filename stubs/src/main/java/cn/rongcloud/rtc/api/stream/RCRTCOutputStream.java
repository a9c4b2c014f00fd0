// Stand-in for the media engine SDK's local (output) stream.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;

public interface RCRTCOutputStream extends RCRTCStream {
}
