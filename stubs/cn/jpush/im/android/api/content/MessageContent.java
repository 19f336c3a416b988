// Stand-in for the JMessage IM SDK (not served here): the body of a message.
package cn.jpush.im.android.api.content;

public abstract class MessageContent {
}
