/*
 * A call-layer camera stream type built on RCRTCCameraOutputStream that re-declares the listed
 * camera methods as abstract and supplies no behavior of its own. A concrete subclass must
 * implement each of them, and callers can hold this type wherever the RTC camera stream interface
 * is expected.
 */
package cn.rongcloud.calllib.api;

import android.graphics.Bitmap;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import java.util.Map;

public abstract class RCCallCameraOutputStream implements RCRTCCameraOutputStream {

    /**
     * Starting takes either the default camera or an explicit cameraId and auto-focus flag. The
     * Boolean outcome arrives through the callback, not as a return value.
     */
    @Override
    public abstract void startCamera(IRCRTCResultDataCallback<Boolean> callback);

    @Override
    public abstract void startCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback);

    /**
     * Switching reports through a CameraSwitchHandler. The second overload names the target
     * cameraId and focus mode instead of leaving the choice to the implementation.
     */
    @Override
    public abstract void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    @Override
    public abstract void switchCamera(int cameraId, boolean isAutoFocus, CameraVideoCapturer.CameraSwitchHandler handler);

    @Override
    public abstract void stopCamera();

    /**
     * One overload returns with no notice of completion, while the other reports the result
     * through an IRCRTCResultCallback.
     */
    @Override
    public abstract void stopCamera(IRCRTCResultCallback callback);

    @Override
    public abstract void setVideoConfig(RCRTCVideoStreamConfig videoConfig);

    @Override
    public abstract void setCameraDisplayOrientation(int cameraDisplayOrientation);

    @Override
    public abstract void setFrameOrientation(int frameOrientation);

    /**
     * Preview mirroring and encoder mirroring are set and queried separately, so the local view
     * and the encoded stream can differ.
     */
    @Override
    public abstract void setPreviewMirror(boolean previewMirror);

    @Override
    public abstract void setEncoderMirror(boolean encoderMirror);

    @Override
    public abstract boolean isPreviewMirror();

    @Override
    public abstract boolean isEncoderMirror();

    @Override
    public abstract boolean isFrontCamera();

    /**
     * The tiny stream has its own config. setTinyVideoConfig returns a boolean, while
     * setVideoConfig for the main stream returns nothing.
     */
    @Override
    public abstract void enableTinyStream(boolean enable);

    @Override
    public abstract boolean setTinyVideoConfig(RCRTCVideoStreamConfig videoConfig);

    @Override
    public abstract RCRTCVideoStreamConfig getTinyVideoConfig();

    /**
     * Each capability query below returns a boolean and is paired with a boolean-returning setter
     * for focus, exposure, torch or zoom. Preview positions are given as float x and y.
     */
    @Override
    public abstract boolean isCameraFocusSupported();

    @Override
    public abstract boolean isCameraExposurePositionSupported();

    @Override
    public abstract boolean setCameraExposurePositionInPreview(float x, float y);

    @Override
    public abstract boolean setCameraFocusPositionInPreview(float x, float y);

    @Override
    public abstract boolean isCameraTorchSupported();

    @Override
    public abstract boolean enableCameraTorch(boolean enable);

    @Override
    public abstract boolean isCameraZoomSupported();

    @Override
    public abstract boolean setCameraZoomFactor(float zoomFactor);

    @Override
    public abstract float getCameraMaxZoomFactor();

    /**
     * Custom camera parameters are passed as string key-value pairs, and the boolean result
     * reports the outcome synchronously.
     */
    @Override
    public abstract boolean setCustomizedCameraParameter(Map<String, String> parameters);

    @Override
    public abstract boolean setWatermark(Bitmap watermark, RCRTCRect rect);

    @Override
    public abstract void setVideoFrameListener(IRCRTCVideoOutputFrameListener videoFrameListener);

    /**
     * These are separate from startCamera and stopCamera, with the same callback shapes.
     */
    @Override
    public abstract void justStartCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback);

    @Override
    public abstract void justStartCamera(IRCRTCResultDataCallback<Boolean> callback);

    @Override
    public abstract void justStopCamera(IRCRTCResultCallback callback);

    @Override
    public abstract void notifyCameraStatus(boolean isCameraOn);
}
