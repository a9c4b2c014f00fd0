// Stand-in for the IM client SDK's listener types: the connection status and the message listener type.
package io.rong.imlib;

public interface IRongCoreListener {

    interface ConnectionStatusListener {

        enum ConnectionStatus {
            CONNECTED(0),
            CONNECTING(1),
            // Not connected: before the first connect and after disconnect().
            UNCONNECTED(2),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3),
            SIGN_OUT(4),
            USER_ABANDON(5),
            CONN_USER_BLOCKED(6);

            private final int mValue;

            ConnectionStatus(int value) {
                mValue = value;
            }

            public int getValue() {
                return mValue;
            }
        }
    }

    interface OnReceiveMessageListener {
    }
}
