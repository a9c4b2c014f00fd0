// Stand-in for the IM client SDK's message: here only room messages that the media engine stand-in hands on.
package io.rong.imlib.model;

public class Message {

    private final String mTargetId;
    private final String mSenderUserId;
    private final MessageContent mContent;

    /**
     * targetId is the room id.
     */
    public Message(String targetId, String senderUserId, MessageContent content) {
        mTargetId = targetId;
        mSenderUserId = senderUserId;
        mContent = content;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getSenderUserId() {
        return mSenderUserId;
    }

    public MessageContent getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "Message{targetId=" + mTargetId + ", senderUserId=" + mSenderUserId + ", content=" + mContent + "}";
    }
}
