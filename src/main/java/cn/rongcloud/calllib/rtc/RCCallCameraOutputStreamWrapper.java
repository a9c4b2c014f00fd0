/*
 * Wraps one engine camera output stream and forwards each overridden call to it with the same
 * arguments, returning its result unchanged and passing callbacks and handlers straight through.
 * All camera state (capture, mirroring, video and tiny-stream configs, torch, zoom, the attached
 * video view) therefore lives in the engine stream, and none of it is kept here. Identity getters
 * such as stream id, user id, tag, media type and resource state also read from the engine stream.
 * The one addition is in setVideoFrameListener, which logs the listener to the call library's
 * status report before handing it on.
 */
package cn.rongcloud.calllib.rtc;

import android.graphics.Bitmap;

import cn.rongcloud.calllib.api.RCCallCameraOutputStream;
import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.utils.CallReportTag;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.api.stream.RCRTCVideoView;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import java.util.Map;

/**
 * The call library's camera stream: every call goes to the engine's default camera stream, which is
 * what gets published (CallUtils.defaultStreamClassCast swaps this wrapper for it).
 */
public class RCCallCameraOutputStreamWrapper extends RCCallCameraOutputStream {

    /**
     * The engine camera stream that every override delegates to; final, so one wrapper always
     * fronts the same engine stream.
     */
    private final RCRTCCameraOutputStream mStream;

    public RCCallCameraOutputStreamWrapper(RCRTCCameraOutputStream stream, RCCallClientImpl client) {
        // Only the stream is stored; everything this wrapper later returns comes from this one
        // instance.
        mStream = stream;
    }

    @Override
    public void startCamera(IRCRTCResultDataCallback<Boolean> callback) {
        // The engine's Boolean callback is passed through as is, so its result and engine error
        // code reach the caller unconverted, unlike RTCManager's room operations, which map errors
        // to CallErrorCode.
        mStream.startCamera(callback);
    }

    @Override
    public void startCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback) {
        mStream.startCamera(cameraId, isAutoFocus, callback);
    }

    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        // The switch handler goes straight to the engine, so the switch outcome is reported by the
        // engine stream and not by this wrapper.
        mStream.switchCamera(handler);
    }

    @Override
    public void switchCamera(int cameraId, boolean isAutoFocus, CameraVideoCapturer.CameraSwitchHandler handler) {
        mStream.switchCamera(cameraId, isAutoFocus, handler);
    }

    @Override
    public void stopCamera() {
        mStream.stopCamera();
    }

    @Override
    public void stopCamera(IRCRTCResultCallback callback) {
        mStream.stopCamera(callback);
    }

    @Override
    public void setVideoConfig(RCRTCVideoStreamConfig videoConfig) {
        // Nothing is cached here: the config lives only in the engine stream, and any later read
        // of it goes there.
        mStream.setVideoConfig(videoConfig);
    }

    @Override
    public void setCameraDisplayOrientation(int cameraDisplayOrientation) {
        mStream.setCameraDisplayOrientation(cameraDisplayOrientation);
    }

    @Override
    public void setFrameOrientation(int frameOrientation) {
        mStream.setFrameOrientation(frameOrientation);
    }

    @Override
    public void setPreviewMirror(boolean previewMirror) {
        // Preview and encoder mirroring are separate flags; each setter forwards only its own, and
        // isPreviewMirror and isEncoderMirror read them back from mStream.
        mStream.setPreviewMirror(previewMirror);
    }

    @Override
    public void setEncoderMirror(boolean encoderMirror) {
        mStream.setEncoderMirror(encoderMirror);
    }

    @Override
    public boolean isPreviewMirror() {
        return mStream.isPreviewMirror();
    }

    @Override
    public boolean isEncoderMirror() {
        return mStream.isEncoderMirror();
    }

    @Override
    public boolean isFrontCamera() {
        return mStream.isFrontCamera();
    }

    @Override
    public void enableTinyStream(boolean enable) {
        mStream.enableTinyStream(enable);
    }

    @Override
    public boolean setTinyVideoConfig(RCRTCVideoStreamConfig videoConfig) {
        // The boolean is the engine stream's answer; this wrapper adds no check of its own, as
        // with every other boolean-returning control below.
        return mStream.setTinyVideoConfig(videoConfig);
    }

    @Override
    public RCRTCVideoStreamConfig getTinyVideoConfig() {
        return mStream.getTinyVideoConfig();
    }

    @Override
    public boolean isCameraFocusSupported() {
        return mStream.isCameraFocusSupported();
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        return mStream.isCameraExposurePositionSupported();
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        // Coordinates go through unchanged; their valid range and the meaning of a false result
        // are set by the engine stream.
        return mStream.setCameraExposurePositionInPreview(x, y);
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        return mStream.setCameraFocusPositionInPreview(x, y);
    }

    @Override
    public boolean isCameraTorchSupported() {
        return mStream.isCameraTorchSupported();
    }

    @Override
    public boolean enableCameraTorch(boolean enable) {
        return mStream.enableCameraTorch(enable);
    }

    @Override
    public boolean isCameraZoomSupported() {
        return mStream.isCameraZoomSupported();
    }

    @Override
    public boolean setCameraZoomFactor(float zoomFactor) {
        return mStream.setCameraZoomFactor(zoomFactor);
    }

    @Override
    public float getCameraMaxZoomFactor() {
        return mStream.getCameraMaxZoomFactor();
    }

    @Override
    public boolean setCustomizedCameraParameter(Map<String, String> parameters) {
        // The parameter map is handed over as given, without inspecting its keys or values.
        return mStream.setCustomizedCameraParameter(parameters);
    }

    @Override
    public boolean setWatermark(Bitmap watermark, RCRTCRect rect) {
        return mStream.setWatermark(watermark, rect);
    }

    @Override
    public void setVideoFrameListener(IRCRTCVideoOutputFrameListener videoFrameListener) {
        // Logged under SET_VIDEO_FRAME_LISTENER before forwarding, which makes this the only
        // override that does more than delegate; a null listener is logged and forwarded the same
        // way.
        CallReportUtil.libStatus(CallReportTag.SET_VIDEO_FRAME_LISTENER, "listener", videoFrameListener);
        mStream.setVideoFrameListener(videoFrameListener);
    }

    @Override
    public void justStartCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback) {
        // Same arguments as startCamera; any difference between the two lies in the engine
        // stream's methods, not in this wrapper.
        mStream.justStartCamera(cameraId, isAutoFocus, callback);
    }

    @Override
    public void justStartCamera(IRCRTCResultDataCallback<Boolean> callback) {
        mStream.justStartCamera(callback);
    }

    @Override
    public void justStopCamera(IRCRTCResultCallback callback) {
        mStream.justStopCamera(callback);
    }

    @Override
    public void notifyCameraStatus(boolean isCameraOn) {
        mStream.notifyCameraStatus(isCameraOn);
    }

    @Override
    public boolean isCapturing() {
        return mStream.isCapturing();
    }

    @Override
    public void setVideoView(RCRTCVideoView view) {
        mStream.setVideoView(view);
    }

    @Override
    public RCRTCVideoView getVideoView() {
        return mStream.getVideoView();
    }

    @Override
    public int writeYuvData(byte[] data, int width, int height, int rotation) {
        // The int returned by writeYuvData and writeTextureFrame is the engine's own return value,
        // passed back without interpretation.
        return mStream.writeYuvData(data, width, height, rotation);
    }

    @Override
    public int writeTextureFrame(int width, int height, int oesTextureId, float[] transformMatrix, int rotation,
            long timestampNs) {
        return mStream.writeTextureFrame(width, height, oesTextureId, transformMatrix, rotation, timestampNs);
    }

    @Override
    public String getStreamId() {
        // Because these getters read from mStream, the wrapper carries the same stream id, user id
        // and tag as the engine stream it fronts.
        return mStream.getStreamId();
    }

    @Override
    public String getUserId() {
        return mStream.getUserId();
    }

    @Override
    public String getTag() {
        return mStream.getTag();
    }

    @Override
    public RCRTCMediaType getMediaType() {
        return mStream.getMediaType();
    }

    @Override
    public RCRTCType getType() {
        return mStream.getType();
    }

    @Override
    public RCRTCResourceState getResourceState() {
        return mStream.getResourceState();
    }

    @Override
    public String toString() {
        // Embeds the engine stream's own toString, so a log line shows which engine stream sits
        // behind this wrapper.
        return "RCCallCameraOutputStreamWrapper{" + mStream + "}";
    }
}
