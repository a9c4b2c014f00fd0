// Stand-in for the IM client SDK's group-call signal channel types: the reply callback and the push listener.
package io.rong.imlib;

public interface GroupCallListener {

    interface GroupCallSignalCallBack {
        /**
         * key is the signal name; result is the server's reply envelope {"code","data","desc"}.
         */
        void onSuccess(String key, String result);

        void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }

    interface GroupCallSignalListener {
        /**
         * A server push: the downstream signal name and its JSON object text.
         */
        void onReceive(String signalName, String signalInfo);
    }
}
