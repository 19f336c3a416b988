// Stand-in for the QQ connect SDK (not served here): the profile of the signed-in QQ account,
// answered on the main thread in the SDK's JSON form.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid"));
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("ret", 0);
                    String openId = token.getOpenId();
                    info.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
                    listener.onComplete(info);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage()));
                }
            }
        });
    }
}
