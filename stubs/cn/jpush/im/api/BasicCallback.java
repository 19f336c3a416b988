// Stand-in for the JMessage IM SDK (not served here): the result callback of an IM call.
package cn.jpush.im.api;

public abstract class BasicCallback {

    /**
     * Called on the main thread; responseCode 0 means success.
     */
    public abstract void gotResult(int responseCode, String responseMessage);
}
