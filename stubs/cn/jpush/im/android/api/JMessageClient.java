// Stand-in for the JMessage IM SDK (not served here): a plain IM service kept on this device.
// Accounts (name and password), the signed-in user and the sent texts of each chat are stored
// in the app's preferences; callbacks come on the main thread like the SDK's. No replies.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    // The SDK's codes for the failures this service can give.
    private static final int USER_EXIST = 898001;
    private static final int USER_NOT_EXIST = 801003;
    private static final int PASSWORD_ERROR = 801004;
    private static final int NOT_LOGGED_IN = 871300;

    private static SharedPreferences store;
    private static String appKey;

    public static void init(Context context) {
        store = context.getSharedPreferences("jmessage_service", Context.MODE_PRIVATE);
        appKey = context.getPackageName();
    }

    public static void register(String userName, String password, BasicCallback callback) {
        int code;
        if (store.contains("account:" + userName)) {
            code = USER_EXIST;
        } else {
            store.edit().putString("account:" + userName, password).commit();
            code = 0;
        }
        answer(callback, code);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        String kept = store.getString("account:" + userName, null);
        int code;
        if (kept == null) {
            code = USER_NOT_EXIST;
        } else if (!kept.equals(password)) {
            code = PASSWORD_ERROR;
        } else {
            store.edit().putString("me", userName).commit();
            code = 0;
        }
        answer(callback, code);
    }

    /**
     * The signed-in user, or null.
     */
    public static UserInfo getMyInfo() {
        String me = store == null ? null : store.getString("me", null);
        return me == null ? null : new UserInfo(me, appKey);
    }

    /**
     * Keeps the message in its chat and reports through its send-complete callback.
     */
    public static void sendMessage(Message message) {
        int code = NOT_LOGGED_IN;
        if (getMyInfo() != null) {
            List<String> texts = storedTexts(message.getTargetID(), message.getTargetAppKey());
            texts.add(((TextContent) message.getContent()).getText());
            store.edit().putString(chatKey(message.getTargetID(), message.getTargetAppKey()), new Gson().toJson(texts)).commit();
            code = 0;
        }
        answer(message.getOnSendCompleteCallback(), code);
    }

    /**
     * For the conversations of this stand-in: the texts kept for a chat of the signed-in user,
     * oldest first.
     */
    public static List<String> storedTexts(String targetId, String targetAppKey) {
        String json = store.getString(chatKey(targetId, targetAppKey), null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    private static String chatKey(String targetId, String targetAppKey) {
        return "chat:" + getMyInfo().getUserName() + ":" + targetAppKey + ":" + targetId;
    }

    private static void answer(final BasicCallback callback, final int code) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, code == 0 ? "Success" : "error " + code);
            }
        });
    }
}
