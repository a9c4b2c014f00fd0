package cn.rongcloud.calllib.api;

import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;

/**
 * Callers must null-check both getters, since each returns null until its stream is opened.
 */
public abstract class RCCallAudioVideoStream {

    /**
     * Get the microphone stream object
     * @return The microphone output stream object. Return null if it is not opened
     */
    public abstract RCRTCMicOutputStream getMicOutputStream();

    /**
     * Get the camera flow object
     * @return The camera stream object. Return null if it is not opened
     */
    public abstract RCCallCameraOutputStream getCameraOutputStream();
}
