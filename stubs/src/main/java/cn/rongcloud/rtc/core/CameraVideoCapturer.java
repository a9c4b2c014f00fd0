// Stand-in for the media engine SDK's camera capturer (only the switch handler is used).
package cn.rongcloud.rtc.core;

public interface CameraVideoCapturer {

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }
}
