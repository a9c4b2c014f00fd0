/*
 * Connects the call library to the IM SDK's extension-module lifecycle. Creation initialises the
 * call client singleton with the given context, and connection-status changes are passed to that
 * same client. Logout and disconnect cancel all pending retry work. The remaining hooks only log a
 * status line or return fixed defaults: false for message handling and hardware requests, and null
 * for both message-content lists.
 */
package cn.rongcloud.calllib.im;

import android.content.Context;

import cn.rongcloud.calllib.impl.RCCallClientImpl;
import cn.rongcloud.calllib.retry.api.RetryClient;
import cn.rongcloud.calllib.utils.CallReportUtil;

import io.rong.imlib.IHandler;
import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class GroupCallExtensionModule implements IMLibExtensionModule {

    @Override
    public void onCreate(Context context, String appKey) {
        CallReportUtil.libStatus("CallProcessLog", "desc", "IMLibExtensionModule.onCreate");
        RCCallClientImpl.getInstance().initCall(context);
    }

    @Override
    public void onLogin(String userId, String token) {
        CallReportUtil.libStatus("CallProcessLog", "desc", "IMLibExtensionModule.onLogin");
    }

    @Override
    public boolean onReceiveMessage(Message message, int left, boolean offline, int cmdLeft) {
        // Always false, so this module never reports an incoming message as handled.
        return false;
    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        // Null rather than an empty list; this module registers no normal message content types.
        return null;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        // Also null, so no command message types are registered either.
        return null;
    }

    //链接状态发生变化时触发
    @Override
    public void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus newStatus) {
        // Every status change is forwarded unfiltered, and the call client decides how to react to
        // each one.
        RCCallClientImpl.getInstance().onIMConnectChanged(newStatus);
    }

    //调用logout时触发
    @Override
    public void onLogout() {
        CallReportUtil.libStatus("CallProcessLog", "desc", "IMLibExtensionModule.onLogout");
        // Logout and disconnect both end the IM session, so queued retry work is cancelled in
        // each; a plain connection-status change does not cancel it.
        RetryClient.getInstance().cancelAllWork();
    }

    //调用disconnect时触发
    @Override
    public void onDisconnect() {
        CallReportUtil.libStatus("CallProcessLog", "desc", "IMLibExtensionModule.onDisconnect");
        RetryClient.getInstance().cancelAllWork();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onRequestHardwareResource(HardwareResource.ResourceType type) {
        return false;
    }

    @Override
    public void onServiceConnected(Context context, IHandler iHandler, IRongCoreListener.OnReceiveMessageListener onReceiveMessageListener) {
        CallReportUtil.libStatus("CallProcessLog", "desc", "IMLibExtensionModule.onServiceConnected");
    }
}
