/*
 * Looks up the streams of remote participants in the current call and wraps each SDK input stream
 * in a CPStreamImpl, so callers get IRCCallPlusStream objects. The three per-user methods search
 * the call session's user list for the first user whose ID matches and return all of that user's
 * streams, or only the audio or only the video ones. The all-users method reads remote users from
 * the RTC engine's room instead, and only when that room's ID equals the current call's ID. Each
 * method builds a new list and reports its progress through CallReportUtil; if a precondition
 * fails it returns an empty list, not null.
 */
package cn.rongcloud.callplus.manager;

import android.text.TextUtils;

import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRTCCallClient;
import cn.rongcloud.calllib.api.RongCallSession;
import cn.rongcloud.calllib.utils.CallReportUtil;
import cn.rongcloud.callplus.api.IRCCallPlusStream;
import cn.rongcloud.callplus.impl.stream.CPStreamImpl;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订阅的远端用户流
 * 通话接收到远端用户发布的流事件后，可以使用此类接口获取订阅流，以进行操作。
 */
public final class GetRemoteStreamsManager {

    /**
     * 获取远端用户的所有发布流。包括音频流和视频流。
     *
     * @param userId 远端用户ID。
     **/
    public List<IRCCallPlusStream> getRemoteStreams(String userId) {
        // Records the request before any checks, so a call with an empty userId still leaves a
        // task entry followed by an error entry.
        CallReportUtil.appTask("(CallPlus)getRemoteStreams", "userId", userId);
        List<IRCCallPlusStream> retList = new ArrayList<>();
        // TextUtils.isEmpty treats both null and "" as empty, so either one ends here with an
        // empty list.
        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.appError("(CallPlus)getRemoteStreams", "userId|desc",
                    userId, "userId is empty");
            return retList;
        }

        // Only the current call session is searched; with no call in progress there is nothing to
        // look up, so an empty list is returned.
        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession == null) {
            CallReportUtil.appError("(CallPlus)getRemoteStreams", "userId|desc",
                    userId, "getCurrentCallSession is empty");
            return retList;
        }

        // The participant list is taken from the call session, not from the RTC room, so the
        // result follows the call's own record of each user's streams.
        List<RCCallUser> callUserList = callSession.getCallUsers();
        // Builds a readable list of the returned streams for the result report; with streams A and
        // B the text becomes "[A, B, ]", and with no match it is "[]".
        StringBuilder stringBuilder = new StringBuilder("[");
        IRCCallPlusStream tmpPlusStream = null;
        for (RCCallUser callUser : callUserList) {

            // TextUtils.equals is null-tolerant, so a participant with a null ID is skipped rather
            // than causing an exception.
            if (!TextUtils.equals(callUser.getUserId(), userId)) {
                continue;
            }

            for (RCRTCInputStream rcrtcInputStream : callUser.getStreams()) {
                tmpPlusStream = new CPStreamImpl(rcrtcInputStream);
                retList.add(tmpPlusStream);
                // Relies on CPStreamImpl.toString for the text that goes into the report; it does
                // not change the returned list.
                stringBuilder.append(tmpPlusStream.toString()).append(", ");
            }
            // Stops after the first matching user, so if the list holds the same ID twice only the
            // first entry's streams are returned.
            break;
        }
        // The result is reported even when no user matched, so a report of "[]" means either an
        // unknown user or a user with no streams.
        stringBuilder.append("]");
        CallReportUtil.appRes("(CallPlus)getRemoteStreams", "userId|streams", userId, stringBuilder.toString());
        return retList;
    }

    /**
     * 获取远端用户的音频流
     *
     * @param userId 远端用户ID
     **/
    public List<IRCCallPlusStream> getRemoteAudioStreams(String userId) {
        CallReportUtil.appTask("(CallPlus)getRemoteAudioStreams", "userId", userId);
        List<IRCCallPlusStream> retList = new ArrayList<>();
        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.appError("(CallPlus)getRemoteAudioStreams", "userId|desc",
                    userId, "userId is empty");
            return retList;
        }

        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession == null) {
            CallReportUtil.appError("(CallPlus)getRemoteAudioStreams", "userId|desc",
                    userId, "getCurrentCallSession is empty");
            return retList;
        }

        List<RCCallUser> callUserList = callSession.getCallUsers();
        StringBuilder stringBuilder = new StringBuilder("[");
        IRCCallPlusStream tmpPlusStream = null;

        for (RCCallUser callUser : callUserList) {

            if (!TextUtils.equals(callUser.getUserId(), userId)) {
                continue;
            }

            for (RCRTCInputStream rcrtcInputStream : callUser.getStreams()) {
                // Only streams whose media type is AUDIO are kept; video streams of the same user
                // are skipped, so a user with one audio and one video stream yields a one-element
                // list.
                if (rcrtcInputStream.getMediaType() != RCRTCMediaType.AUDIO) {
                    continue;
                }

                tmpPlusStream = new CPStreamImpl(rcrtcInputStream);
                retList.add(tmpPlusStream);
                stringBuilder.append(tmpPlusStream.toString()).append(", ");
            }
            break;
        }
        stringBuilder.append("]");
        CallReportUtil.appRes("(CallPlus)getRemoteAudioStreams", "userId|streams", userId, stringBuilder.toString());
        return retList;
    }

    /**
     * 获取远端用户的视频流
     *
     * @param userId 远端用户id
     **/
    public List<IRCCallPlusStream> getRemoteVideoStreams(String userId) {
        CallReportUtil.appTask("(CallPlus)getRemoteVideoStreams", "userId", userId);

        List<IRCCallPlusStream> retList = new ArrayList<>();

        if (TextUtils.isEmpty(userId)) {
            CallReportUtil.appError("(CallPlus)getRemoteVideoStreams", "userId|desc",
                    userId, "userId is empty");
            return retList;
        }

        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession == null) {
            CallReportUtil.appError("(CallPlus)getRemoteVideoStreams", "userId|desc",
                    userId, "getCurrentCallSession is empty");
            return retList;
        }

        List<RCCallUser> callUserList = callSession.getCallUsers();
        StringBuilder stringBuilder = new StringBuilder("[");
        IRCCallPlusStream tmpPlusStream = null;
        for (RCCallUser callUser : callUserList) {

            if (!TextUtils.equals(callUser.getUserId(), userId)) {
                continue;
            }

            for (RCRTCInputStream rcrtcInputStream : callUser.getStreams()) {
                // Mirror of the audio filter: only VIDEO streams are wrapped, so audio-only users
                // give an empty list even though they were found.
                if (rcrtcInputStream.getMediaType() != RCRTCMediaType.VIDEO) {
                    continue;
                }

                tmpPlusStream = new CPStreamImpl(rcrtcInputStream);
                retList.add(tmpPlusStream);
                stringBuilder.append(tmpPlusStream.toString()).append(", ");
            }
            break;
        }
        stringBuilder.append("]");
        CallReportUtil.appRes("(CallPlus)getRemoteVideoStreams", "userId|streams", userId, stringBuilder.toString());
        return retList;
    }

    /**
     * 获取所有远端用户（除当前用户外）的所有流
     **/
    public List<IRCCallPlusStream> getAllRemoteUserStreams() {
        List<IRCCallPlusStream> retList = new ArrayList<>();

        // A session is still required here even though the streams come from the room, because its
        // call ID is needed for the consistency check below.
        RongCallSession callSession = RCRTCCallClient.getInstance().getCurrentCallSession();
        if (callSession == null) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams", "desc",
                    "getCurrentCallSession is empty");
            return retList;
        }

        // The RTC room holds the live remote users; without a joined room there are no remote
        // streams to return.
        RCRTCRoom rcrtcRoom = RCRTCEngine.getInstance().getRoom();

        if (rcrtcRoom == null) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams", "desc",
                    "RCRTCRoom is empty");
            return retList;
        }

        String roomId = rcrtcRoom.getRoomId();
        String callId = callSession.getCallId();

        // Guards against reading a room that belongs to a different call; for example room "r1"
        // with call "c2" returns an empty list instead of another session's streams.
        if (!TextUtils.equals(roomId, callId)) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams", "roomId|callId|desc",
                    roomId, callId, "roomId and callId are inconsistent");
            return retList;
        }

        List<RCRTCRemoteUser> rcrtcRemoteUserList = rcrtcRoom.getRemoteUsers();
        // A null or empty user list is reported as an error and gives an empty result, so the
        // caller never has to handle a null list.
        if (rcrtcRemoteUserList == null || rcrtcRemoteUserList.isEmpty()) {
            CallReportUtil.appError("(CallPlus)getAllRemoteUserStreams", "desc",
                    "rcrtcRoom.getRemoteUsers() is pemty");
            return retList;
        }

        IRCCallPlusStream tmpPlusStream = null;
        // Flattens all remote users' streams into one list in the room's user order, with no
        // filtering by media type.
        for (RCRTCRemoteUser remoteUser : rcrtcRemoteUserList) {
            for (RCRTCInputStream rtcInputStream : remoteUser.getStreams()) {
                tmpPlusStream = new CPStreamImpl(rtcInputStream);
                retList.add(tmpPlusStream);

            }
        }
        // Unlike the per-user methods, this result report carries no stream text, only empty key
        // and value strings.
        CallReportUtil.appRes("(CallPlus)getAllRemoteUserStreams", "", "");
        return retList;
    }
}
