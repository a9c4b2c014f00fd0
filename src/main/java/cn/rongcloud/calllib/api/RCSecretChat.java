package cn.rongcloud.calllib.api;

import cn.rongcloud.calllib.utils.CallConsts;

import org.json.JSONObject;

/**
 * Secret-chat settings of a call. On the wire they are "secretChat" (1 or 0) and "secretChatKey".
 */
public class RCSecretChat {

    private final boolean mIsSecretChat;
    private final String mSecretChatKey;

    public RCSecretChat(boolean isSecretChat, String secretChatKey) {
        mIsSecretChat = isSecretChat;
        mSecretChatKey = secretChatKey == null ? "" : secretChatKey;
    }

    /**
     * Reads the two keys of a call session or call record; missing keys give a non-secret call
     * with an empty key.
     */
    public RCSecretChat(JSONObject json) {
        this(json.optInt(CallConsts.SECRET_CHAT) == 1, json.optString(CallConsts.SECRET_CHAT_KEY));
    }

    public boolean isSecretChat() {
        return mIsSecretChat;
    }

    public String getSecretChatKey() {
        return mSecretChatKey;
    }

    @Override
    public String toString() {
        // The key itself is never logged, only whether one is set.
        return "RCSecretChat{" +
                "isSecretChat=" + mIsSecretChat +
                ", hasKey=" + !mSecretChatKey.isEmpty() +
                '}';
    }
}
