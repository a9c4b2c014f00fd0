// Stand-in for the IM client SDK's callback types: the connect callback.
package io.rong.imlib;

public class IRongCoreCallback {

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(IRongCoreEnum.ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus status);
    }
}
