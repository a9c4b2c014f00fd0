package cn.rongcloud.callplus.api;

import android.text.TextUtils;

import cn.rongcloud.rtc.base.RCRTCParamsType;

/**
 * Width is the first argument and is the smaller side, e.g. RESOLUTION_480_640 is width 480 and
 * height 640. Bit rates are the values for 15 fps.
 */
public enum RCCallPlusVideoResolution {
    /**
     * 无效解析度
     */
    RESOLUTION_INVALID(0x0, 0x0, 0, 0),
    RESOLUTION_16_16(0x10, 0x10, 8, 10),
    /**
     * 144P
     */
    RESOLUTION_144_176(0x90, 0xB0, 80, 150),
    /**
     * 144P
     */
    RESOLUTION_144_256(0x90, 0x100, 120, 240),
    /**
     * 180P
     */
    RESOLUTION_180_180(0xB4, 0xB4, 100, 200),
    /**
     * 180P
     */
    RESOLUTION_180_240(0xB4, 0xF0, 120, 240),
    /**
     * 180P
     */
    RESOLUTION_180_320(0xB4, 0x140, 120, 280),
    /**
     * 240P
     */
    RESOLUTION_240_240(0xF0, 0xF0, 120, 280),
    /**
     * 240P
     */
    RESOLUTION_240_320(0xF0, 0x140, 120, 400),
    /**
     * 360P
     */
    RESOLUTION_360_360(0x168, 0x168, 140, 520),
    /**
     * 360P
     */
    RESOLUTION_360_480(0x168, 0x1E0, 150, 650),
    /**
     * 360P
     */
    RESOLUTION_360_640(0x168, 0x280, 180, 800),
    /**
     * 480P
     */
    RESOLUTION_480_480(0x1e0, 0x1e0, 180, 800),
    /**
     * 480P
     */
    RESOLUTION_480_640(0x1E0, 0x280, 200, 900),
    /**
     * 480P
     */
    RESOLUTION_480_848(0x1E0, 0x350, 200, 1860),
    /**
     * 480P
     */
    RESOLUTION_480_720(0x1e0, 0x2d0, 200, 1000),
    /**
     * 720P
     */
    RESOLUTION_720_960(0x2d0, 0x3C0, 250, 2000),
    /**
     * 720P
     */
    RESOLUTION_720_1280(0x2d0, 0x500, 250, 2200),
    /**
     * 1080P
     */
    RESOLUTION_1080_1920(0x438, 0x780, 400, 4000);


    private int mWidth;
    private int mHeight;
    private int mMinBitRate;
    private int mMaxBitRate;
    /**
     * Set once in the constructor from decimal width and height, so 0x1E0 by 0x280 gives
     * "480x640".
     */
    private String mLabel;

    /**
     * 获取当前宽高对应的分辨率类型
     *
     * @param width 宽度
     * @param height 高度
     * @return 该处如果未匹配到准确类型，默认返回 RESOLUTION_INVALID
     */
    public static RCCallPlusVideoResolution parseVideoResolution(int width, int height) {
        // Needs an exact width and height in that order. parseVideoResolution(640, 480) returns
        // RESOLUTION_INVALID.
        for (RCCallPlusVideoResolution resolution : RCCallPlusVideoResolution.values()) {
            if (resolution.getHeight() == height && resolution.getWidth() == width) {
                return resolution;
            }
        }
        return RCCallPlusVideoResolution.RESOLUTION_INVALID;
    }

    /**
     * 该处保证不出现异常能正常执行
     */
    public static RCCallPlusVideoResolution getVideoResolution(String videoProfileLabel) {
        for (RCCallPlusVideoResolution resolution : RCCallPlusVideoResolution.values()) {
            // Substring match on the lowercased label, checked in declaration order, so "480X640"
            // also matches. Because RESOLUTION_INVALID ("0x0") is checked first, any text
            // containing "0x0" gives RESOLUTION_INVALID. A null or empty label gives the same
            // result.
            if (!TextUtils.isEmpty(videoProfileLabel) && videoProfileLabel.toLowerCase().contains(resolution.getLabel())) {
                return resolution;
            }
        }
        return RCCallPlusVideoResolution.RESOLUTION_INVALID;
    }

    /**
     * 获取当前分辨率，遵从逆向查找原则
     * 即；查找对应宽高分辨率，如果没有，遵从查找 width*height 像素大小不小于分辨率的原则
     *
     * @param width 宽度
     * @param height 高度
     * @return 该处如果未匹配到准确类型，默认返回 RESOLUTION_INVALID
     */
    public static RCCallPlusVideoResolution getVideoResolution(int width, int height) {
        // An exact width and height wins: 480x480 returns RESOLUTION_480_480. Otherwise this
        // returns the first constant in declaration order whose pixel count is not smaller than
        // width*height. For 400x600 (240000 pixels) that is RESOLUTION_480_640 (307200). A
        // product of 0 or less returns RESOLUTION_INVALID, and anything above 1920x1080 pixels
        // does too. Reordering constants changes these results.
        RCCallPlusVideoResolution exact = parseVideoResolution(width, height);
        if (exact != RCCallPlusVideoResolution.RESOLUTION_INVALID) {
            return exact;
        }
        for (RCCallPlusVideoResolution resolution : RCCallPlusVideoResolution.values()) {
            if ((width == resolution.getWidth() && height == resolution.getHeight())
                    || (width * height) <= (resolution.getWidth() * resolution.getHeight())) {
                return resolution;
            }
        }
        return RCCallPlusVideoResolution.RESOLUTION_INVALID;
    }

    private RCCallPlusVideoResolution(int width, int height, int minBitRate, int maxBitRate) {
        mWidth = width;
        mHeight = height;
        mMinBitRate = minBitRate;
        mMaxBitRate = maxBitRate;
        mLabel = String.format("%sx%s", width, height);
    }

    /**
     * 获取分辨率宽度
     *
     * @return 分辨率宽度
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * 获取分辨率高度
     *
     * @return 分辨率高度
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * 获取当前分辨率在帧率 15 时的最小码率
     *
     * @return 最小码率
     */
    public int getMinBitRate() {
        return mMinBitRate;
    }

    /**
     * 获取当前分辨率在帧率 15 时的最大码率
     *
     * @return 最大码率
     */
    public int getMaxBitRate() {
        return mMaxBitRate;
    }

    /**
     * 返回当前标签
     * 如 480x640
     *
     * @return 返回当前标签
     */
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return String.format("Resolution %s width = %s height = %s minBitRate = %s maxBitRate = %s ", name(), mWidth, mHeight, mMinBitRate, mMaxBitRate);
    }

    /**
     * Converts by width and height, so both enums must keep the same orientation and values.
     */
    public RCRTCParamsType.RCRTCVideoResolution toRTCVideoResolution() {
        return RCRTCParamsType.RCRTCVideoResolution.parseVideoResolution(getWidth(), getHeight());
    }
}
