// Stand-in for the media engine SDK's status report: the room's streams this device sends and receives.
package cn.rongcloud.rtc.api.report;

import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.List;

public class StatusReport {

    public final String roomId;
    public final long timestamp;
    /**
     * This device's published streams.
     */
    public final List<StatusBean> statusSends;
    /**
     * The remote streams this device has subscribed.
     */
    public final List<StatusBean> statusRcvs;

    public StatusReport(String roomId, long timestamp, List<StatusBean> statusSends, List<StatusBean> statusRcvs) {
        this.roomId = roomId;
        this.timestamp = timestamp;
        this.statusSends = statusSends;
        this.statusRcvs = statusRcvs;
    }

    public static class StatusBean {
        public final String id;
        public final String uid;
        public final String tag;
        public final RCRTCMediaType mediaType;
        public final boolean muted;
        /**
         * Frames sent (sends) or received by the room server from the publisher (receives).
         */
        public final long frames;
        public final int frameWidth;
        public final int frameHeight;

        public StatusBean(String id, String uid, String tag, RCRTCMediaType mediaType, boolean muted, long frames,
                int frameWidth, int frameHeight) {
            this.id = id;
            this.uid = uid;
            this.tag = tag;
            this.mediaType = mediaType;
            this.muted = muted;
            this.frames = frames;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }

        @Override
        public String toString() {
            return id + "/" + mediaType + (muted ? "(muted)" : "") + " frames=" + frames;
        }
    }

    @Override
    public String toString() {
        return "StatusReport{roomId=" + roomId + ", sends=" + statusSends + ", rcvs=" + statusRcvs + "}";
    }
}
