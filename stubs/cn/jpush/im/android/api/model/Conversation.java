// Stand-in for the JMessage IM SDK (not served here): a single chat of the signed-in user with
// one target; its messages are the ones the IM service keeps.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;

public class Conversation {

    private final String targetId;
    private final String targetAppKey;

    private Conversation(String targetId, String targetAppKey) {
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
    }

    /**
     * The chat with a user; an empty app key means this app's own. Null when nobody is signed in.
     */
    public static Conversation createSingleConversation(String userName, String appKey) {
        UserInfo me = JMessageClient.getMyInfo();
        if (me == null) {
            return null;
        }
        return new Conversation(userName, appKey == null || appKey.isEmpty() ? me.getAppKey() : appKey);
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public Message createSendTextMessage(String text) {
        return new Message(this, new TextContent(text));
    }

    /**
     * The messages sent in this chat, oldest first.
     */
    public List<Message> getAllMessage() {
        List<Message> messages = new ArrayList<>();
        for (String text : JMessageClient.storedTexts(targetId, targetAppKey)) {
            messages.add(new Message(this, new TextContent(text)));
        }
        return messages;
    }
}
