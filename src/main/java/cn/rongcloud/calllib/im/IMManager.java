/*
 * Singleton wrapper around the IM core client. The current user id, the connection status and
 * connect requests go straight to RongCoreClient. The navigation user id and the device id need
 * the application Context that init stores; until init runs, both return an empty string and log
 * an error. The device id is cached after its first non-empty lookup. connectIM logs the request
 * with the token masked, and then logs only the callback's outcome.
 */
package cn.rongcloud.calllib.im;

import android.content.Context;
import android.text.TextUtils;

import cn.rongcloud.calllib.utils.CallReportUtil;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.navigation.NavigationClient;

/**
 * 封装的 IM 接口单例类，便于获取 IM 相关信息
 */
public class IMManager {

    private Context mApplication;

    /**
     * Holder idiom: the instance is built when Holder is first loaded on getInstance, and JVM
     * class initialisation makes that creation happen once.
     */
    private static class Holder {
        static IMManager instance = new IMManager();
    }

    private IMManager() {
    }

    public static IMManager getInstance() {
        return Holder.instance;
    }

    public void init(Context application) {
        // Must run before getNavigationCurrentUserId or getDeviceId, otherwise both return "".
        mApplication = application;
    }

    public String getCurrentUserId() {
        return RongCoreClient.getInstance().getCurrentUserId();
    }

    public String getNavigationCurrentUserId() {
        if (mApplication == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "getNavigationCurrentUserId. application is empty");
            return "";
        } else {
            return NavigationClient.getInstance().getUserId(mApplication);
        }
    }

    /**
     * Empty means not fetched yet; a non-empty value is returned without asking DeviceUtils again.
     */
    private String mDeviceId = "";
    public String getDeviceId() {
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }
        if (mApplication == null) {
            CallReportUtil.libError("CallProcessLog", "desc", "getDeviceId. application is empty");
            return "";
        } else {
            // If DeviceUtils returns an empty id, the cache stays empty and the lookup is repeated
            // on the next call.
            mDeviceId = DeviceUtils.getDeviceId(mApplication);
            return mDeviceId;
        }
    }

    public IRongCoreListener.ConnectionStatusListener.ConnectionStatus getCurrentIMConnectionStatus() {
        return RongCoreClient.getInstance().getCurrentConnectionStatus();
    }

    public void connectIM(String token, int timeLimit) {
        // token 属于凭证，日志中只记录掩码
        CallReportUtil.libTask("connectIM", "token|timeLimit", TextUtils.isEmpty(token) ? token : "******", timeLimit);

        // Static connect: nothing is returned to the caller. An empty or null token is logged
        // unchanged, and any other token is logged as six asterisks. The result is visible only in
        // the logs.
        RongCoreClient.connect(token, timeLimit, new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                CallReportUtil.libRes("connectIM", "success", userId);
            }

            @Override
            public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
                // Logs the numeric value of the error code, not the enum name.
                CallReportUtil.libError("connectIM", "error", errorCode.getValue());
            }

            @Override
            public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }
}
