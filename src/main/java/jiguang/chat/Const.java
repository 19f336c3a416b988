package jiguang.chat;

/**
 * The customer-service account the chat opens with.
 */
public class Const {

    /** The service account's IM user name. */
    public static final String TARGET_ID_STR = "kefu";
    /** The service account's app key; empty means this app's own key. */
    public static final String TARGET_APP_KEY_STR = "";
}
