// Stand-in for the media engine SDK's camera stream: camera 0 is the back camera, 1 the front one.
// start/stopCamera also tell the room the camera is on or off; the just* forms only capture.
package cn.rongcloud.rtc.engine;

import android.graphics.Bitmap;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.api.stream.RCRTCCameraOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.base.RCRTCVideoEventCode;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import java.util.Map;

public class RTCCameraStreamImpl extends RTCVideoOutputStreamImpl implements RCRTCCameraOutputStream {

    private static final int FRONT = 1;

    private volatile int mCameraId = FRONT;
    private volatile int mDisplayOrientation;
    private volatile boolean mPreviewMirror = true;
    private volatile boolean mEncoderMirror;
    private volatile boolean mTinyStream;
    private volatile RCRTCVideoStreamConfig mTinyConfig;

    RTCCameraStreamImpl() {
        super(null, RTCEngineImpl.DEFAULT_TAG, RCRTCType.DEFAULT, null);
    }

    @Override
    public void startCamera(IRCRTCResultDataCallback<Boolean> callback) {
        start(mCameraId, true, callback);
    }

    @Override
    public void startCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback) {
        start(cameraId, true, callback);
    }

    @Override
    public void justStartCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback) {
        start(cameraId, false, callback);
    }

    @Override
    public void justStartCamera(IRCRTCResultDataCallback<Boolean> callback) {
        start(mCameraId, false, callback);
    }

    /**
     * This stub opens no camera and calls back on the caller's thread before returning, whereas
     * the SDK opens the camera asynchronously and reports the result later.
     */
    private void start(int cameraId, boolean notify, IRCRTCResultDataCallback<Boolean> callback) {
        if (cameraId != 0 && cameraId != FRONT) {
            callback.onFailed(RTCErrorCode.RongRTCCodeCameraError);
            return;
        }
        mCameraId = cameraId;
        if (!mCapturing) {
            mCapturing = true;
            RTCEngineImpl.INSTANCE.localVideoEvent(RCRTCVideoEventCode.CAMERA_STARTED);
        }
        if (notify) {
            notifyCameraStatus(true);
        }
        callback.onSuccess(Boolean.TRUE);
    }

    @Override
    public void stopCamera() {
        stop(true);
    }

    @Override
    public void stopCamera(IRCRTCResultCallback callback) {
        stop(true);
        callback.onSuccess();
    }

    @Override
    public void justStopCamera(IRCRTCResultCallback callback) {
        stop(false);
        callback.onSuccess();
    }

    void stop(boolean notify) {
        if (mCapturing) {
            mCapturing = false;
            RTCEngineImpl.INSTANCE.localVideoEvent(RCRTCVideoEventCode.CAMERA_STOPPED);
        }
        if (notify) {
            notifyCameraStatus(false);
        }
    }

    @Override
    public void notifyCameraStatus(boolean isCameraOn) {
        setMuted(!isCameraOn);
    }

    @Override
    public boolean isCapturing() {
        return mCapturing;
    }

    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        switchTo(mCameraId == FRONT ? 0 : FRONT, handler);
    }

    @Override
    public void switchCamera(int cameraId, boolean isAutoFocus, CameraVideoCapturer.CameraSwitchHandler handler) {
        switchTo(cameraId, handler);
    }

    private void switchTo(int cameraId, CameraVideoCapturer.CameraSwitchHandler handler) {
        if (!mCapturing) {
            handler.onCameraSwitchError("camera is not capturing");
            return;
        }
        if (cameraId != 0 && cameraId != FRONT) {
            handler.onCameraSwitchError("no camera " + cameraId);
            return;
        }
        mCameraId = cameraId;
        RTCEngineImpl.INSTANCE.localVideoEvent(RCRTCVideoEventCode.CAMERA_SWITCHED);
        handler.onCameraSwitchDone(cameraId == FRONT);
    }

    @Override
    public boolean isFrontCamera() {
        return mCameraId == FRONT;
    }

    @Override
    public void setCameraDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    /**
     * The rotation the captured frames carry.
     */
    @Override
    public void setFrameOrientation(int orientation) {
        mRotation = orientation;
    }

    @Override
    public void setPreviewMirror(boolean mirror) {
        mPreviewMirror = mirror;
    }

    @Override
    public void setEncoderMirror(boolean mirror) {
        mEncoderMirror = mirror;
    }

    @Override
    public boolean isPreviewMirror() {
        return mPreviewMirror;
    }

    @Override
    public boolean isEncoderMirror() {
        return mEncoderMirror;
    }

    @Override
    public void enableTinyStream(boolean enable) {
        mTinyStream = enable;
    }

    /**
     * Whether the small stream goes out beside the camera's own.
     */
    public boolean isTinyStreamEnabled() {
        return mTinyStream;
    }

    @Override
    public boolean setTinyVideoConfig(RCRTCVideoStreamConfig config) {
        if (config == null) {
            return false;
        }
        mTinyConfig = config;
        return true;
    }

    @Override
    public RCRTCVideoStreamConfig getTinyVideoConfig() {
        return mTinyConfig;
    }

    @Override
    public void setVideoFrameListener(IRCRTCVideoOutputFrameListener listener) {
        mFrameListener = listener;
    }

    // the stand-in camera has no focus, exposure, torch or zoom control
    @Override
    public boolean isCameraFocusSupported() {
        return false;
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        return false;
    }

    @Override
    public boolean setCameraExposurePositionInPreview(float x, float y) {
        return false;
    }

    @Override
    public boolean setCameraFocusPositionInPreview(float x, float y) {
        return false;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public boolean enableCameraTorch(boolean enable) {
        return false;
    }

    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public boolean setCameraZoomFactor(float zoomFactor) {
        return false;
    }

    @Override
    public float getCameraMaxZoomFactor() {
        // Always 1 in this stub, the same as having no zoom; the SDK reports the device camera's
        // own maximum zoom.
        return 1f;
    }

    @Override
    public boolean setCustomizedCameraParameter(Map<String, String> parameters) {
        return false;
    }

    @Override
    public boolean setWatermark(Bitmap watermark, RCRTCRect rect) {
        // This stub draws no watermark and always returns false, whereas the SDK blends the bitmap
        // into the outgoing camera frames.
        return false;
    }
}
