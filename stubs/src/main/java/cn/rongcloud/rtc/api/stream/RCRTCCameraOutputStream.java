// Stand-in for the media engine SDK's camera stream. The device has camera 0 (back) and 1 (front).
package cn.rongcloud.rtc.api.stream;

import android.graphics.Bitmap;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCVideoOutputFrameListener;
import cn.rongcloud.rtc.base.RCRTCRect;
import cn.rongcloud.rtc.core.CameraVideoCapturer;

import java.util.Map;

public interface RCRTCCameraOutputStream extends RCRTCVideoOutputStream {

    /**
     * Starts capturing and tells the room the camera is on; the just* forms only capture.
     */
    void startCamera(IRCRTCResultDataCallback<Boolean> callback);

    void startCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback);

    void justStartCamera(int cameraId, boolean isAutoFocus, IRCRTCResultDataCallback<Boolean> callback);

    void justStartCamera(IRCRTCResultDataCallback<Boolean> callback);

    /**
     * Stops capturing and tells the room the camera is off; justStopCamera only stops.
     */
    void stopCamera();

    void stopCamera(IRCRTCResultCallback callback);

    void justStopCamera(IRCRTCResultCallback callback);

    void notifyCameraStatus(boolean isCameraOn);

    boolean isCapturing();

    void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler);

    void switchCamera(int cameraId, boolean isAutoFocus, CameraVideoCapturer.CameraSwitchHandler handler);

    boolean isFrontCamera();

    void setCameraDisplayOrientation(int orientation);

    void setFrameOrientation(int orientation);

    void setPreviewMirror(boolean mirror);

    void setEncoderMirror(boolean mirror);

    boolean isPreviewMirror();

    boolean isEncoderMirror();

    void enableTinyStream(boolean enable);

    boolean setTinyVideoConfig(RCRTCVideoStreamConfig config);

    RCRTCVideoStreamConfig getTinyVideoConfig();

    /**
     * Each processed frame is what the camera sends; null removes the listener.
     */
    void setVideoFrameListener(IRCRTCVideoOutputFrameListener listener);

    boolean isCameraFocusSupported();

    boolean isCameraExposurePositionSupported();

    boolean setCameraExposurePositionInPreview(float x, float y);

    boolean setCameraFocusPositionInPreview(float x, float y);

    boolean isCameraTorchSupported();

    boolean enableCameraTorch(boolean enable);

    boolean isCameraZoomSupported();

    boolean setCameraZoomFactor(float zoomFactor);

    float getCameraMaxZoomFactor();

    boolean setCustomizedCameraParameter(Map<String, String> parameters);

    boolean setWatermark(Bitmap watermark, RCRTCRect rect);
}
