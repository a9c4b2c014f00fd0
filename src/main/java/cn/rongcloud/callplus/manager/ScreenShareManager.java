/*
 * Wraps the RTC engine's screen-share output stream so the local user can capture the screen and
 * its audio and publish or unpublish that stream in the current call. The constructor fetches the
 * stream once and wraps it in a CPStreamImpl, and every method then acts on that same instance.
 * The asynchronous calls (publish, unpublish, start screen capture, start audio capture) turn SDK
 * error codes into RCCallPlusCode through their numeric value and pass the result to the result
 * listener; if no listener was given, the result is only logged through CallReportUtil. The code
 * enforces no order among these calls, and release stops both audio and screen capture.
 */
package cn.rongcloud.callplus.manager;

import android.os.Build;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusScreenShareAudioConfig;
import cn.rongcloud.callplus.api.RCCallPlusVideoConfig;
import cn.rongcloud.callplus.impl.CallPlusCallVideoConfigImpl;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareAudioConfig;
import cn.rongcloud.rtc.api.stream.RCRTCScreenShareOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RTCErrorCode;

/**
 * 屏幕分享管理类
 *          在通话过程中，本端用户可以通过此类接口采集并发布屏幕分享流。
 */

public final class ScreenShareManager {
    /**
     * Fetched once in the constructor and final, so every publish, capture and stop call acts on
     * the same engine-owned stream.
     */
    private final RCRTCScreenShareOutputStream mScreenShareOutputStream;
    /**
     * May be null; each callback checks it and falls back to an error report, so results are never
     * delivered to a null listener.
     */
    private final CallPlusResultListenerImpl mResultListener;
    /**
     * Wrapper over the same output stream, built once so that getScreenShareVideoStream returns
     * the same object on every call.
     */
    private final IRCCallPlusStream mCallPlusStream;

    public ScreenShareManager(CallPlusResultListenerImpl plusResultListener) {
        mResultListener = plusResultListener;
        // The stream comes from RCRTCEngine, so the engine must be available when the manager is
        // constructed.
        mScreenShareOutputStream = RCRTCEngine.getInstance().getScreenShareVideoStream();
        mCallPlusStream = new CPStreamImpl(mScreenShareOutputStream);
    }

    /**
     * 发布 RCRTCScreenShareOutputStream 流
     *
     * @param videoConfig 屏幕分享视频配置，为空时回调 PARAMETER_ERROR
     **/
    public void publishScreenShareStream(RCCallPlusVideoConfig videoConfig) {
        // A null config ends the call without touching the stream; the PARAMETER_ERROR code goes
        // to the listener, or to the error report when there is none.
        if (videoConfig == null) {
            if (mResultListener == null) {
                CallReportUtil.appError("(CallPlus)publishScreenShareStream", "code|desc",
                        RCCallPlusCode.PARAMETER_ERROR.getValue(), "IRCCallPlusResultListener is empty");
            } else {
                mResultListener.onPublishScreenShareStream(RCCallPlusCode.PARAMETER_ERROR);
            }
            return;
        }

        // The public config type is cast to CallPlusCallVideoConfigImpl to get the SDK config, so
        // any other implementation of RCCallPlusVideoConfig throws ClassCastException here.
        RCRTCVideoStreamConfig videoStreamConfig = ((CallPlusCallVideoConfigImpl) videoConfig).toRTCVideoConfig();

        // The config is applied before publishing so that the published stream is encoded with
        // these settings.
        mScreenShareOutputStream.setVideoConfig(videoStreamConfig);
        RCRTCCallClient.getInstance().publishStream(mScreenShareOutputStream, new IRCCallResultCallback() {

            @Override
            public void onSuccess() {
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)publishScreenShareStream", "desc",
                            new Object[]{"IRCCallPlusResultListener is empty"});
                    return;
                }
                mResultListener.onPublishScreenShareStream(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                // SDK and CallPlus codes are matched by their integer value, so a failure arrives
                // at the listener as the CallPlus code with the same number.
                RCCallPlusCode plusCode = RCCallPlusCode.valueOf(errorCode.getValue());
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)publishScreenShareStream", "errorCode|desc",
                            plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mResultListener.onPublishScreenShareStream(plusCode);
            }
        });
    }

    /**
     * 取消发布 RCRTCScreenShareOutputStream 流
     **/
    public void unPublishScreenShareStream() {

        // Unpublishing goes through the call client with the same stream instance, so it removes
        // exactly the stream published above.
        RCRTCCallClient.getInstance().unpublishStream(mScreenShareOutputStream, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)unPublishScreenShareStream", "desc",
                            new Object[]{"IRCCallPlusResultListener is empty"});
                    return;
                }
                mResultListener.onUnPublishScreenShareStream(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(CallErrorCode callErrorCode) {
                RCCallPlusCode plusCode = RCCallPlusCode.valueOf(callErrorCode.getValue());
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)unPublishScreenShareStream", "errorCode|desc",
                            plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mResultListener.onUnPublishScreenShareStream(plusCode);
            }
        });
    }

    /**
     * 开始采集屏幕捕获数据
     *
     * @attention 系统版本要求 Android 10(Q) 及以上，否则回调 OS_NOT_SUPPORT_FUNCTION
     **/
    public void startScreenShareCapture() {
        // Build.VERSION_CODES.Q is API level 29; on older systems capture is refused with
        // OS_NOT_SUPPORT_FUNCTION and the stream is not touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (mResultListener == null) {
                CallReportUtil.appError("(CallPlus)startScreenShareCapture", "osVersion|code|desc",
                        Build.VERSION.SDK_INT, RCCallPlusCode.OS_NOT_SUPPORT_FUNCTION.getValue(), "IRCCallPlusResultListener is empty");
            } else {
                mResultListener.onStartScreenShareCapture(RCCallPlusCode.OS_NOT_SUPPORT_FUNCTION);
            }
            return;
        }

        // The result comes back later through this callback, so onStartScreenShareCapture is not
        // called before this method returns.
        mScreenShareOutputStream.startCaptureScreen(new IRCRTCResultCallback() {

            @Override
            public void onSuccess() {
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startScreenShareCapture", "desc",
                            new Object[]{"IRCCallPlusResultListener is empty"});
                    return;
                }
                mResultListener.onStartScreenShareCapture(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // Same value-based mapping as for publishing, here from the RTC error type rather
                // than the call error type.
                RCCallPlusCode plusCode = RCCallPlusCode.valueOf(errorCode.getValue());
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startScreenShareCapture", "errorCode|desc",
                            plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mResultListener.onStartScreenShareCapture(plusCode);
            }
        });
    }

    /**
     * 停止采集屏幕捕获数据
     **/
    public void stopScreenShareCapture() {
        // The null check means stopping when no stream exists only logs an error; when there is a
        // stream, stopping is synchronous and reports no result to the listener.
        if (mScreenShareOutputStream == null) {
            CallReportUtil.appError("(CallPlus)stopScreenShareCapture", "desc",
                    new Object[]{"stopScreenShareCapture(). RCRTCScreenShareOutputStream is empty"});
            return;
        }

        mScreenShareOutputStream.stopCaptureScreen();
    }

    /**
     * 获取屏幕捕获的视频数据的 OutputStream 流
     *
     * @return 屏幕分享的视频流
     **/
    public IRCCallPlusStream getScreenShareVideoStream() {
        // Returns null only when the wrapper is missing; otherwise the same wrapper instance is
        // returned on each call.
        if (mCallPlusStream == null) {
            CallReportUtil.appError("(CallPlus)getScreenShareVideoStream", "desc",
                    new Object[]{"getScreenShareVideoStream(). IRCCallPlusStream is empty"});
            return null;
        }
        return mCallPlusStream;
    }

    /**
     * 开始采集音频数据
     *
     * @attention 系统版本要求 Android 10(Q) 及以上
     **/
    public void startCaptureAudio(RCCallPlusScreenShareAudioConfig config) {
        // A missing stream and an OS below API 29 share one check and one error report, and in
        // both cases no listener callback is made.
        if (mScreenShareOutputStream == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            CallReportUtil.appError("(CallPlus)startCaptureAudio", "osVersion|desc",
                    Build.VERSION.SDK_INT, "startCaptureAudio(). RCRTCScreenShareOutputStream is empty");
            return;
        }

        RCRTCScreenShareAudioConfig screenShareAudioConfig = null;

        mScreenShareOutputStream.startCaptureAudio(screenShareAudioConfig, new IRCRTCResultCallback() {

            @Override
            public void onSuccess() {
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startCaptureAudio", "desc",
                            new Object[]{"IRCCallPlusResultListener is empty"});
                    return;
                }
                mResultListener.onStartCaptureAudio(RCCallPlusCode.SUCCESS);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                RCCallPlusCode plusCode = RCCallPlusCode.valueOf(errorCode.getValue());
                if (mResultListener == null) {
                    CallReportUtil.appError("(CallPlus)startCaptureAudio", "errorCode|desc",
                            plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mResultListener.onStartCaptureAudio(plusCode);
            }
        });
    }

    /**
     * 停止采集音频数据
     **/
    public void stopCaptureAudio() {
        if (mScreenShareOutputStream == null) {
            CallReportUtil.appError("(CallPlus)stopCaptureAudio", "desc",
                    new Object[]{"stopCaptureAudio(). RCRTCScreenShareOutputStream is empty"});
            return;
        }
        // Stops only the audio capture; screen capture keeps running until stopScreenShareCapture
        // or release.
        mScreenShareOutputStream.stopCaptureAudio();
    }

    /**
     * 设置采集音量
     *
     * @param volume 设置音量
     **/
    public void setCaptureAudioVolume(int volume) {
        // Like audio capture, changing the volume needs API 29 or later; below that the value is
        // dropped with only an error report.
        if (mScreenShareOutputStream == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            CallReportUtil.appError("(CallPlus)setCaptureAudioVolume", "osVersion|desc",
                    Build.VERSION.SDK_INT, "setCaptureAudioVolume(). RCRTCScreenShareOutputStream is empty");
            return;
        }

        // The value is passed through unchanged; this method does not check or clamp its range.
        mScreenShareOutputStream.setCaptureAudioVolume(volume);
    }

    /**
     * 释放资源接口
     *
     * @attention 停止音频与屏幕采集
     **/
    public void release() {
        // Stops audio first and then screen capture, and never unpublishes, so a published stream
        // must be unpublished separately.
        if (mScreenShareOutputStream != null) {
            mScreenShareOutputStream.stopCaptureAudio();
            mScreenShareOutputStream.stopCaptureScreen();
        }
    }
}
