// Stand-in for the JMessage IM SDK (not served here): the signed-in IM user.
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {

    private final String userName;
    private final String appKey;

    public UserInfo(String userName, String appKey) {
        this.userName = userName;
        this.appKey = appKey;
    }

    /**
     * No avatar is ever uploaded to this IM service.
     */
    public File getAvatarFile() {
        return null;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }
}
