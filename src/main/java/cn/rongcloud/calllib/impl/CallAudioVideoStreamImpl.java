/*
 * Holds the local microphone and camera streams for a call. It takes the default audio and video
 * streams from RTCManager once, in the constructor, and wraps the video stream with the call
 * client. The getters return those same two objects on every call and log each access.
 */
package cn.rongcloud.calllib.impl;

import cn.rongcloud.calllib.api.RCCallAudioVideoStream;
import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.rtc.RCCallCameraOutputStreamWrapper;
import cn.rongcloud.calllib.rtc.RTCManager;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;

/**
 * 本地音视频流实体实现类
 */
public class CallAudioVideoStreamImpl extends RCCallAudioVideoStream {

    private final RCCallCameraOutputStream mCameraOutputStream;
    private final RCRTCMicOutputStream mMicOutputStream;

    public CallAudioVideoStreamImpl(RCCallClientImpl callClient) {
        mMicOutputStream = RTCManager.getInstance().getDefaultAudioStream();
        // The raw default video stream is exposed only through this wrapper, which also receives
        // the call client.
        mCameraOutputStream = new RCCallCameraOutputStreamWrapper(RTCManager.getInstance().getDefaultVideoStream(),
                                 callClient);

        CallReportUtil.libStatus(
            "createLocalAudioVideoStream",
            "RCCallCameraOutputStream|RCRTCMicOutputStream",
            mCameraOutputStream,
            mMicOutputStream);
    }

    @Override
    public RCRTCMicOutputStream getMicOutputStream() {
        // Each access is logged under the same tag as creation, so stream creation and later use
        // can be matched in the log.
        CallReportUtil.libStatus(
            "createLocalAudioVideoStream", "getMicOutputStream ", mMicOutputStream);
        return mMicOutputStream;
    }

    @Override
    public RCCallCameraOutputStream getCameraOutputStream() {
        CallReportUtil.libStatus(
            "createLocalAudioVideoStream", "getCameraOutputStream", mCameraOutputStream);
        return mCameraOutputStream;
    }
}
