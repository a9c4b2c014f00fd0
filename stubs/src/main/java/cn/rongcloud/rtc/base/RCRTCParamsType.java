// Stand-in for the media engine SDK's parameter enums.
package cn.rongcloud.rtc.base;

public class RCRTCParamsType {

    public enum VideoBitrateMode {
        CQ(0), VBR(1), CBR(2);

        private final int mValue;

        VideoBitrateMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Null for an unknown value.
         */
        public static VideoBitrateMode valueOf(int value) {
            for (VideoBitrateMode mode : values()) {
                if (mode.mValue == value) {
                    return mode;
                }
            }
            return null;
        }
    }

    public enum AudioCodecType {
        PCMU, OPUS
    }

    public enum RCRTCVideoFps {
        Fps_10(10), Fps_15(15), Fps_24(24), Fps_30(30);

        private final int mFps;

        RCRTCVideoFps(int fps) {
            mFps = fps;
        }

        public int getFps() {
            return mFps;
        }

        /**
         * An unlisted rate gives 15 fps.
         */
        public static RCRTCVideoFps parseVideoFps(int fps) {
            for (RCRTCVideoFps value : values()) {
                if (value.mFps == fps) {
                    return value;
                }
            }
            return Fps_15;
        }
    }

    public enum RCRTCVideoResolution {
        RESOLUTION_16_16(16, 16, 8, 10),
        RESOLUTION_144_176(144, 176, 80, 150),
        RESOLUTION_144_256(144, 256, 120, 240),
        RESOLUTION_180_180(180, 180, 100, 200),
        RESOLUTION_180_240(180, 240, 120, 240),
        RESOLUTION_180_320(180, 320, 120, 280),
        RESOLUTION_240_240(240, 240, 120, 280),
        RESOLUTION_240_320(240, 320, 120, 400),
        RESOLUTION_360_360(360, 360, 140, 520),
        RESOLUTION_360_480(360, 480, 150, 650),
        RESOLUTION_360_640(360, 640, 180, 800),
        RESOLUTION_480_480(480, 480, 180, 800),
        RESOLUTION_480_640(480, 640, 200, 900),
        RESOLUTION_480_848(480, 848, 200, 1860),
        RESOLUTION_480_720(480, 720, 200, 1000),
        RESOLUTION_720_960(720, 960, 250, 2000),
        RESOLUTION_720_1280(720, 1280, 250, 2200),
        RESOLUTION_1080_1920(1080, 1920, 400, 4000);

        private final int mWidth;
        private final int mHeight;
        private final int mMinBitRate;
        private final int mMaxBitRate;

        RCRTCVideoResolution(int width, int height, int minBitRate, int maxBitRate) {
            mWidth = width;
            mHeight = height;
            mMinBitRate = minBitRate;
            mMaxBitRate = maxBitRate;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getMinBitRate() {
            return mMinBitRate;
        }

        public int getMaxBitRate() {
            return mMaxBitRate;
        }

        /**
         * "<width>x<height>", e.g. "480x640".
         */
        public String getLabel() {
            return mWidth + "x" + mHeight;
        }

        /**
         * Exact width and height; null when no resolution has them.
         */
        public static RCRTCVideoResolution parseVideoResolution(int width, int height) {
            for (RCRTCVideoResolution value : values()) {
                if (value.mWidth == width && value.mHeight == height) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Audio bitrate level in kbps.
     */
    public enum AudioQuality {
        GAMING(18), SPEECH(32), MUSIC(64), MUSIC_HIGH(128);

        private final int mBitrate;

        AudioQuality(int bitrate) {
            mBitrate = bitrate;
        }

        public int getBitrate() {
            return mBitrate;
        }
    }

    public enum AudioScenario {
        DEFAULT, MUSIC_CHATROOM, MUSIC_CLASSROOM, GAMING_CHATROOM
    }
}
