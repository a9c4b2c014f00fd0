/*
 * Listener set by setReceivedCallListener for call events that arrive from outside the local call
 * flow: a new incoming session, delivered call records, another client's status change for a call,
 * two signal hooks that each receive an RCSignalRefer and a map, and session updates. Every method
 * is abstract, so each implementation must supply all six, even as empty bodies.
 */
package cn.rongcloud.calllib.api.callback;

import cn.rongcloud.calllib.api.RCCallSessionStatus;
import cn.rongcloud.calllib.api.RCCallUser;
import cn.rongcloud.calllib.api.RCRecord;
import cn.rongcloud.calllib.api.RCSignalRefer;
import cn.rongcloud.calllib.api.RongCallSession;

import java.util.Map;

public abstract class IRCReceivedCallListener {


    /* 功能: 通话通知监听*/
    public abstract void onReceivedCall(RongCallSession callSession);
    
    
    /* 功能: 收到通话记录回调*/
    public abstract void onReceivedCallRecords(RCRecord record);

    /* 功能: 当其他端通话状态变化时调用*/
    public abstract void onReceivedOtherClientCallChange(String callId, RCCallSessionStatus callSessionStatus, RCCallUser callUser);

    /* 功能: 拦截逻辑中通话的系统消息*/
    public abstract void onInterceptSignal(RCSignalRefer signalRefer, Map<String, Object> hashMap);


    /* 功能: 直接截获系统消息*/
    public abstract void onDirectReceivedSignal(RCSignalRefer signalRefer, Map<String, Object> signals);


    /* 功能: 更新通话会话*/
    public abstract void onUpdateCallSession(RongCallSession callSession);
}
