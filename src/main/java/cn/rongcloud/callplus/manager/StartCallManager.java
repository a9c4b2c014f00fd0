/*
 * Checks a call-start request and passes it to RCRTCCallClient as either a one-to-one call or a
 * multi-party call, reporting results through the listener given at construction. startCall first
 * checks that the audio/video service is usable, then picks startSingleCall or startMultiCall by
 * call type. Each of those validates the user list and builds an RCCallConfig from the caller's
 * audio settings, the converted media type and the KICK join type. Results arrive asynchronously:
 * the busy-line callback reports SUCCESS with the call id, and failures are mapped with
 * CallPlusUtils.getPlusCode. When the listener is null, those outcomes are written to
 * CallReportUtil.appError instead.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCCallConfig;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RCSecretChat;
import cn.rongcloud.calllib.api.RCStartCallConfig;
import cn.rongcloud.calllib.api.RCTargetInfo;
import cn.rongcloud.calllib.api.RCTargetType;
import cn.rongcloud.calllib.api.RCUserData;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.api.callback.IRCStartCallResultDataCallback;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.api.RCCallPlusStartConfig;
import cn.rongcloud.callplus.api.RCCallPlusType;
import cn.rongcloud.callplus.api.RCCallPlusUser;
import cn.rongcloud.callplus.api.RCCallPlusUserData;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.CallPlusUserImpl;
import cn.rongcloud.callplus.utils.CallPlusUtils;
import cn.rongcloud.rtc.api.stream.RCRTCAudioStreamConfig;
import cn.rongcloud.rtc.base.RCRTCJoinType;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 开始通话管理类
 */
public final class StartCallManager {

    /**
     * 回调监听
     */
    private final CallPlusResultListenerImpl mResultListener;

    /**
     * The listener may be null. Every path checks it before use and logs through
     * CallReportUtil.appError when it is missing.
     */
    public StartCallManager(CallPlusResultListenerImpl plusResultListener) {
        mResultListener = plusResultListener;
    }

    /**
     * 发起通话，按通话类型分发为单人或多人通话
     *
     * @param config 通话配置
     */
    public void startCall(RCCallPlusStartConfig config,
                          RCRTCAudioStreamConfig audioStreamConfig) {

        //检查音视频sdk 是否支持
        if (!CallPlusUtils.checkCallServiceEnable()) {
            // The service check runs before the config is inspected, so an unusable SDK is
            // reported as AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED even when config is null.
            if (mResultListener != null) {
                mResultListener.onStartCall(RCCallPlusCode.AUDIO_AND_VIDEO_SERVICES_ARE_NOT_SUPPORTED, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "RCCallPlusStartConfig is empty");
            }
            return;
        }
        // A null config or a null call type ends in START_CONFIG_CANNOT_EMPTY.
        if (config != null && config.getCallType() != null){
            RCCallPlusType callType = config.getCallType();

            // Only PRIVATE and GROUP are dispatched. Any other call type returns without a
            // listener callback or a log entry.
            if (callType == RCCallPlusType.PRIVATE) {
                startSingleCall(config, audioStreamConfig);
            } else if (callType == RCCallPlusType.GROUP) {
                startMultiCall(config, audioStreamConfig);
            }
        } else {
            if (mResultListener != null) {
                mResultListener.onStartCall(RCCallPlusCode.START_CONFIG_CANNOT_EMPTY, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "RCCallPlusStartConfig is empty");
            }
        }

    }

    /**
     * 多人发起通话
     *
     * @param config 通话信息
     */
    private void startMultiCall(RCCallPlusStartConfig config,
                                RCRTCAudioStreamConfig audioStreamConfig) {
        //用户列表
        List<RCCallPlusUserData> callPlusUserDataList = config.getCallUsers();

        // A null or empty list is rejected with the same code the single path uses. There is no
        // upper limit on the user count here.
        if (callPlusUserDataList == null || callPlusUserDataList.isEmpty()) {
            if (mResultListener != null) {
                mResultListener.onStartCall(RCCallPlusCode.SINGLE_CALL_MUST_OUTPUT_A_USER, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "startMultiCall()->callPlusUserDataList is empty");
            }
            return;
        }

        List<RCUserData> userDataList = new ArrayList<>(callPlusUserDataList.size());

        for (RCCallPlusUserData plusUserData : callPlusUserDataList) {
            // Only the user id is copied into RCUserData. The target info is null, unlike the
            // single path, which passes a PERSONAL target.
            RCUserData rcUserData = new RCUserData(plusUserData.getUserId(), null, "");
            userDataList.add(rcUserData);
        }

        // The start config is built with no options set.
        RCStartCallConfig startCallConfig = RCStartCallConfig.Builder.create().build();
        // The media type is converted through its int value, so config.getMediaType() must be
        // non-null here.
        RCRTCMediaType mediaType = RCRTCMediaType.getMediaType(config.getMediaType().getValue());
        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(audioStreamConfig)
                .setMediaType(mediaType)
                .setJoinType(RCRTCJoinType.KICK)
                .build();

        RCRTCCallClient.getInstance().startMultiCall(startCallConfig, userDataList,
                callConfig, new IRCStartCallResultDataCallback() {
                    // The session is ignored. The listener hears of a successful start only
                    // through OnBusyLineUsers.
                    @Override
                    public void onSuccess(RongCallSession session) {
                    }

                    @Override
                    public void OnBusyLineUsers(String callId, List<RCCallUser> userList) {
                        if (mResultListener == null) {
                            CallReportUtil.appError("(CallPlus)startCall", "desc", "startMultiCall()->OnBusyLineUsers->IRCCallPlusResultListener is empty");
                            return;
                        }
                        // Each RCCallUser is wrapped in a CallPlusUserImpl. An empty userList
                        // still produces SUCCESS with an empty list.
                        List<RCCallPlusUser> callPlusUserArrayList = new ArrayList<>(userList.size());

                        RCCallPlusUser callPlusUser = null;
                        for (RCCallUser user : userList) {
                            callPlusUser = new CallPlusUserImpl(user);
                            callPlusUserArrayList.add(callPlusUser);
                        }

                        mResultListener.onStartCall(RCCallPlusCode.SUCCESS, callId, callPlusUserArrayList);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // The error code is mapped before the null check, but on the logging path
                        // the mapped code is not used.
                        RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);

                        if (mResultListener == null) {
                            CallReportUtil.appError("(CallPlus)startCall", "desc", "startMultiCall()->onFailed->IRCCallPlusResultListener is empty");
                            return;
                        }
                        mResultListener.onStartCall(plusCode, "", new ArrayList<>(0));
                    }
                });
    }

    /**
     * 单人发起通话
     *
     * @param config 通话信息
     */
    private void startSingleCall(RCCallPlusStartConfig config,
                                 RCRTCAudioStreamConfig audioStreamConfig) {

        //用户列表
        List<RCCallPlusUserData> callPlusUserDataList = config.getCallUsers();

        // Exactly one user is required. For example, a list of two users returns
        // SINGLE_CALL_MUST_OUTPUT_A_USER without calling the client.
        if (callPlusUserDataList == null || callPlusUserDataList.isEmpty() || callPlusUserDataList.size() > 1) {
            if (mResultListener != null) {
                mResultListener.onStartCall(RCCallPlusCode.SINGLE_CALL_MUST_OUTPUT_A_USER, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "startSingleCall()->callPlusUserDataList is empty");
            }
            return;
        }

        //主叫呼叫
        RCCallPlusUserData callPlusUserData = callPlusUserDataList.get(0);
        // A null first entry gets the same code as a wrong-sized list.
        if (callPlusUserData == null) {
            if (mResultListener != null) {
                mResultListener.onStartCall(RCCallPlusCode.SINGLE_CALL_MUST_OUTPUT_A_USER, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "startSingleCall()->RCCallPlusUserData is empty");
            }
            return;
        }

        String userId = callPlusUserData.getUserId();

        // An empty or null id gets its own code, USER_ID_CANNOT_BE_EMPTY, so callers can tell it
        // apart from a bad list.
        if (TextUtils.isEmpty(userId)) {
            if (mResultListener != null) {
                mResultListener.onStartCall(RCCallPlusCode.USER_ID_CANNOT_BE_EMPTY, "", new ArrayList<>(0));
            } else {
                CallReportUtil.appError("(CallPlus)startCall", "desc", "startSingleCall()->userId is empty");
            }
            return;
        }

        // One PERSONAL target with an empty id is shared by the user data and the startSingleCall
        // call.
        RCTargetInfo targetInfo = new RCTargetInfo("", RCTargetType.PERSONAL);
        RCUserData userData = new RCUserData(userId, targetInfo, "");
        RCRTCMediaType mediaType = RCRTCMediaType.getMediaType(config.getMediaType().getValue());
        RCCallConfig callConfig = RCCallConfig.Builder.create()
                .setAudioConfig(audioStreamConfig)
                .setMediaType(mediaType)
                .setJoinType(RCRTCJoinType.KICK)
                .build();
        // The secret-chat flag is always off here, with an empty string argument.
        RCSecretChat secretChat = new RCSecretChat(false, "");
        RCRTCCallClient.getInstance().startSingleCall(targetInfo, userData, callConfig,
                secretChat, new IRCStartCallResultDataCallback() {
                    @Override
                    public void onSuccess(RongCallSession session) {
                    }

                    // This mirrors the multi-party handler: busy users are wrapped and reported
                    // with SUCCESS and the call id.
                    @Override
                    public void OnBusyLineUsers(String callId, List<RCCallUser> userList) {
                        if (mResultListener == null) {
                            CallReportUtil.appError("(CallPlus)startCall", "desc", "startSingleCall()->OnBusyLineUsers->IRCCallPlusResultListener is empty");
                            return;
                        }
                        List<RCCallPlusUser> callPlusUserArrayList = new ArrayList<>(userList.size());

                        RCCallPlusUser callPlusUser = null;
                        for (RCCallUser user : userList) {
                            callPlusUser = new CallPlusUserImpl(user);
                            callPlusUserArrayList.add(callPlusUser);
                        }

                        mResultListener.onStartCall(RCCallPlusCode.SUCCESS, callId, callPlusUserArrayList);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // The failure is translated into a CallPlus code and then forwarded with
                        // an empty call id and an empty user list.
                        RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);

                        if (mResultListener == null) {
                            CallReportUtil.appError("(CallPlus)startCall", "desc", "startSingleCall()->onFailed->IRCCallPlusResultListener is empty");
                            return;
                        }
                        mResultListener.onStartCall(plusCode, "", new ArrayList<>(0));
                    }
                });
    }

}
