// Stand-in for the media engine SDK's remote (input) stream.
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.base.RCRTCStream;

public interface RCRTCInputStream extends RCRTCStream {
}
