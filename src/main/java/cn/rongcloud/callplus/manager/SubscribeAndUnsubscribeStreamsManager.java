/*
 * Turns CallPlus stream handles into RTC input streams and sends subscription changes through
 * RCRTCCallClient, answering on the listener set with setCallPlusResultListener.
 * getRCRTCInputStreams unwraps each CPStreamImpl, skips null entries and logs a summary of what it
 * kept. subscribeStreams and unsubscribeStreams pass that list straight on. updateSubscribeList
 * compares it with the streams of every remote user in the current room and unsubscribes
 * everything not requested. The listener always receives the caller's original list, and the
 * listener field is read only when each callback fires.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.CallErrorCode;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.callback.IRCCallResultCallback;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.api.RCCallPlusCode;
import cn.rongcloud.callplus.impl.CallPlusResultListenerImpl;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.callplus.utils.CallPlusUtils;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅和取消订阅流管理类
 */
public final class SubscribeAndUnsubscribeStreamsManager {

    /**
     * This field stays null until the setter runs. Callbacks read it when they fire, so a listener
     * set after a request still gets that request's result.
     */
    private CallPlusResultListenerImpl mCallPlusResultListener;

    public void setCallPlusResultListener(CallPlusResultListenerImpl callPlusResultListener) {
        mCallPlusResultListener = callPlusResultListener;
    }

    /**
     * 更新需要订阅的流
     *
     * @param streams 需要订阅的流，其余远端流将被取消订阅
     */
    public void updateSubscribeList(List<? extends IRCCallPlusStream> streams) {
        // The conversion and its status log run before the room check, so a request later rejected
        // for having no call is still logged.
        List<RCRTCInputStream> subscribeStreams = getRCRTCInputStreams("(CallPlus)updateSubscribeList", streams);

        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();

        // Having no room, or a room with no remote users, is reported as
        // CURRENT_CALL_NOT_ESTABLISHED.
        if (rcrtcRoom == null || rcrtcRoom.getRemoteUsers() == null || rcrtcRoom.getRemoteUsers().isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)updateSubscribeList", "code|desc", RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED.getValue(), "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onUpdateSubscribeList(RCCallPlusCode.CURRENT_CALL_NOT_ESTABLISHED, streams);
            }
            return;
        }
        //遍历远端用户列表中的流
        List<RCRTCInputStream> unsubscribeStreams = new ArrayList<>();

        List<RCRTCInputStream> inputStreamList;

        // If nothing usable was requested (for example the input [null] converts to an empty
        // list), every remote stream is unsubscribed and the subscribe list is passed as null.
        if (subscribeStreams == null || subscribeStreams.isEmpty()) {
            for (RCRTCRemoteUser user : rcrtcRoom.getRemoteUsers()) {
                unsubscribeStreams.addAll(user.getStreams());
            }

            subscribeAndUnsubscribeStreams(streams, null, unsubscribeStreams);
            return;
        }

        // Only the unsubscribe side is computed here. The whole requested list is passed to be
        // subscribed, including streams that may already be subscribed.
        for (RCRTCRemoteUser user : rcrtcRoom.getRemoteUsers()) {
            inputStreamList = user.getStreams();

            if (inputStreamList == null || inputStreamList.isEmpty()) {
                continue;
            }

            for (RCRTCInputStream rcrtcInputStream : inputStreamList) {
                // Membership compares values, not references, so a requested stream matches the
                // room's own instance of it.
                boolean inSubList = inSubList(rcrtcInputStream, subscribeStreams);
                //如果不在新订阅的流中，则取消订阅
                if (!inSubList) {
                    unsubscribeStreams.add(rcrtcInputStream);
                }
            }
        }

        subscribeAndUnsubscribeStreams(streams, subscribeStreams, unsubscribeStreams);
    }

    /**
     * Linear scan over the requested streams. A match needs an equal stream id, media type and
     * tag, and TextUtils.equals counts two nulls as equal. For example, if only the audio of
     * stream "s1" is requested, the video of "s1" has a different media type and is unsubscribed.
     */
    private boolean inSubList(RCRTCInputStream rcrtcInputStream, List<RCRTCInputStream> subscribeStreams) {
        boolean inSubList = false;
        for (RCRTCInputStream subscribeStream : subscribeStreams) {
            //流ID相同
            if (TextUtils.equals(rcrtcInputStream.getStreamId(), subscribeStream.getStreamId())
                    //媒体类型相同
                    && rcrtcInputStream.getMediaType() == subscribeStream.getMediaType() &&
                    //流的Tag，或用于标识流的相关信息相同
                    TextUtils.equals(rcrtcInputStream.getTag(), subscribeStream.getTag())) {
                inSubList = true;
                break;
            }
        }
        return inSubList;
    }

    /**
     * 订阅一组流
     *
     * @param streams 待订阅的流
     */
    public void subscribeStreams(List<? extends IRCCallPlusStream> streams) {
        // A null list, an empty list, or a list whose entries are all null or hold no stream ends
        // in STREAMS_CANNOT_BE_EMPTY.
        List<RCRTCInputStream> list = getRCRTCInputStreams("(CallPlus)subscribeStreams", streams);

        if (list == null || list.isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)subscribeStreams", "desc", "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onSubscribeStreams(RCCallPlusCode.STREAMS_CANNOT_BE_EMPTY, streams);
            }
            return;
        }

        RCRTCCallClient.getInstance().subscribeStreams(list, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)subscribeStreams", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // The listener gets the caller's original list, including any null entries that
                // were dropped before subscribing.
                mCallPlusResultListener.onSubscribeStreams(RCCallPlusCode.SUCCESS, streams);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);

                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)subscribeStreams", "errorCode|desc", plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onSubscribeStreams(plusCode, streams);
            }
        });
    }

    /**
     * 取消订阅一组流
     *
     * @param streams 待取消订阅的流
     */
    public void unsubscribeStreams(List<? extends IRCCallPlusStream> streams) {
        // The same validation as subscribeStreams applies: no usable stream returns
        // STREAMS_CANNOT_BE_EMPTY without calling the client.
        List<RCRTCInputStream> list = getRCRTCInputStreams("(CallPlus)unsubscribeStreams", streams);

        if (list == null || list.isEmpty()) {
            if (mCallPlusResultListener == null) {
                CallReportUtil.appError("(CallPlus)unsubscribeStreams", "desc", "IRCCallPlusResultListener is empty");
            } else {
                mCallPlusResultListener.onUnsubscribeStreams(RCCallPlusCode.STREAMS_CANNOT_BE_EMPTY, streams);
            }
            return;
        }

        RCRTCCallClient.getInstance().unsubscribeStreams(list, new IRCCallResultCallback() {
            @Override
            public void onSuccess() {
                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)unsubscribeStreams", "desc", "IRCCallPlusResultListener is empty");
                    return;
                }
                // As in subscribeStreams, the original list is reported, not the converted one.
                mCallPlusResultListener.onUnsubscribeStreams(RCCallPlusCode.SUCCESS, streams);
            }

            @Override
            public void onFailed(CallErrorCode errorCode) {
                RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);

                if (mCallPlusResultListener == null) {
                    CallReportUtil.appError("(CallPlus)unsubscribeStreams", "errorCode|desc", plusCode.getValue(), "IRCCallPlusResultListener is empty");
                    return;
                }
                mCallPlusResultListener.onUnsubscribeStreams(plusCode, streams);
            }
        });
    }

    /**
     * Returns null for null or empty input, otherwise a list that may be empty if every entry was
     * null or held no stream. The tag only labels the log entry.
     */
    private List<RCRTCInputStream> getRCRTCInputStreams(String tag, List<? extends IRCCallPlusStream> streams) {
        List<RCRTCInputStream> rcrtcInputStreamArrayList = null;

        if (streams == null || streams.isEmpty()) {
            return rcrtcInputStreamArrayList;
        }

        rcrtcInputStreamArrayList = new ArrayList<>();
        // The summary reads like "[ <id>_<mediaType>, <id>_<mediaType>_<streamType>, null, " with
        // a trailing comma and no closing bracket.
        StringBuilder stringBuilder = new StringBuilder("[ ");
        for (IRCCallPlusStream callPlusStream : streams) {
            if (callPlusStream == null) {
                stringBuilder.append("null").append(", ");
                continue;
            }

            // Every non-null element must be a CPStreamImpl. Any other implementation throws
            // ClassCastException here.
            CPStreamImpl cpStream = ((CPStreamImpl) callPlusStream);

            if (cpStream.getStream() == null){
                stringBuilder.append("null").append(", ");
                continue;
            }

            // The wrapped stream must be an RCRTCInputStream for this cast to succeed.
            RCRTCInputStream inputStream = (RCRTCInputStream) cpStream.getStream();

            String streamId = inputStream.getStreamId();
            RCRTCMediaType mediaType = inputStream.getMediaType();
            stringBuilder.append(streamId).append("_").append(mediaType.name());


            // Only video streams add their stream type to the summary, written as "null" when it
            // is unset.
            if (inputStream instanceof RCRTCVideoInputStream) {
                RCRTCVideoInputStream videoInputStream = (RCRTCVideoInputStream) inputStream;
                RCRTCStreamType streamType = videoInputStream.getStreamType();
                stringBuilder.append("_").append(streamType == null ? "null" : streamType.name());
            }

            stringBuilder.append(", ");

            rcrtcInputStreamArrayList.add(inputStream);
        }

        // One status entry is written per call, after all entries have been processed.
        CallReportUtil.appStatus(tag, "callPlusStreams", stringBuilder.toString());

        return rcrtcInputStreamArrayList;
    }

    /**
     * This is shared by both branches of updateSubscribeList, so every result is reported as
     * onUpdateSubscribeList. subscribeStreams is null when everything is being unsubscribed.
     */
    private void subscribeAndUnsubscribeStreams(List<? extends IRCCallPlusStream> streams, List<? extends RCRTCInputStream> subscribeStreams, List<? extends RCRTCInputStream> unsubscribeStreams) {
        RCRTCCallClient.getInstance().subscribeAndUnsubscribeStreams(subscribeStreams,
                unsubscribeStreams,
                new IRCCallResultCallback() {
                    @Override
                    public void onSuccess() {
                        if (mCallPlusResultListener == null) {
                            CallReportUtil.appError("(CallPlus)updateSubscribeList", "desc", "IRCCallPlusResultListener is empty");
                            return;
                        }
                        mCallPlusResultListener.onUpdateSubscribeList(RCCallPlusCode.SUCCESS, streams);
                    }

                    @Override
                    public void onFailed(CallErrorCode errorCode) {
                        // The CallErrorCode is mapped to a CallPlus code and reported with the
                        // caller's original streams.
                        RCCallPlusCode plusCode = CallPlusUtils.getPlusCode(errorCode);

                        if (mCallPlusResultListener == null) {
                            CallReportUtil.appError("(CallPlus)updateSubscribeList", "errorCode|desc", plusCode.getValue(), "IRCCallPlusResultListener is empty");
                            return;
                        }
                        mCallPlusResultListener.onUpdateSubscribeList(plusCode, streams);
                    }
                });
    }

}
