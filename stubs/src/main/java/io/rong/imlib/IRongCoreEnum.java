// Stand-in for the IM client SDK's enums: error codes of the signal channel and of connect.
package io.rong.imlib;

public class IRongCoreEnum {

    public enum CoreErrorCode {
        // Network errors, which the call SDK retries. Kept clear of -1, 59000-59025 and the media engine's codes.
        RC_NET_CHANNEL_INVALID(30001),
        RC_NET_UNAVAILABLE(30002),
        RC_MSG_RESP_TIMEOUT(30003),
        RC_SOCKET_DISCONNECTED(30004),
        RC_MSG_SEND_FAIL(30005),
        RC_NETWORK_IS_DOWN_OR_UNREACHABLE(30006),
        // Call server errors: generic (retried by the call SDK) and "call has ended".
        RC_CALL_SERVER_ERROR(41000),
        RC_CALL_ENDED(41010);

        private final int mValue;

        CoreErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int mValue;

        ConnectionErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum DatabaseOpenStatus {
    }
}
