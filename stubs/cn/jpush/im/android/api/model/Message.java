// Stand-in for the JMessage IM SDK (not served here): one message of a conversation.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.api.BasicCallback;

public class Message {

    private final Conversation conversation;
    private final MessageContent content;
    private BasicCallback sendCompleteCallback;

    Message(Conversation conversation, MessageContent content) {
        this.conversation = conversation;
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getTargetID() {
        return conversation.getTargetId();
    }

    public String getTargetAppKey() {
        return conversation.getTargetAppKey();
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }

    /**
     * For the IM service of this stand-in: who hears the end of the send.
     */
    public BasicCallback getOnSendCompleteCallback() {
        return sendCompleteCallback;
    }
}
