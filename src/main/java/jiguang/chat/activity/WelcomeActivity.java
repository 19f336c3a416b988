/*
 * Startup screen that gets the user into a customer-service chat with one fixed target
 * (Const.TARGET_ID_STR and Const.TARGET_APP_KEY_STR). If the JMessageClient already has a
 * logged-in user, it opens ChatActivity at once. Otherwise it takes the stored credentials or
 * makes new ones. On the first run it registers an account and then logs in through a MSG_LOGIN
 * message to MyHandler; on later runs it logs in directly. After a successful login it caches the
 * password and avatar path, makes sure a UserEntry row exists for the user, and opens ChatActivity
 * before finishing.
 */
package jiguang.chat.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import jiguang.chat.Const;
import jiguang.chat.R;
import jiguang.chat.database.UserEntry;
import jiguang.chat.utils.DialogCreator;
import jiguang.chat.utils.HandleResponseCode;
import jiguang.chat.utils.SharePreferenceManager;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.imagepicker.GlideImageLoader;
import jiguang.chat.utils.imagepicker.ImagePicker;
import jiguang.chat.utils.imagepicker.view.CropImageView;

public class WelcomeActivity extends AppCompatActivity {

    private Context mContext;

    /**
     * The only message MyHandler acts on; it is sent after registration succeeds.
     */
    private static final int MSG_LOGIN = 1002;
    /**
     * Filled in by goToRegisterAndLoginActivity before any register or login call, and read again
     * by MyHandler, so that method must run first.
     */
    private String userId = "";
    private String userPass = "";

    /**
     * Passed to the image picker as its selection limit when onCreate runs. A value set later does
     * not reach the picker, and an int field left unset holds 0.
     */
    public static int maxImgCount ;
    private Dialog loadingDialog;

    /**
     * Runs the login on the looper of the thread that builds the handler, outside the register
     * callback.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOGIN:
                    JMessageClient.login(userId, userPass, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMessage) {
                            // A response code of 0 means success. On failure only the loading
                            // dialog is closed, so the user stays on this screen with no retry.
                            if (responseCode == 0) {
                                SharePreferenceManager.setCachedPsw(userPass);
                                UserInfo myinfo = JMessageClient.getMyInfo();
                                final File file = myinfo.getAvatarFile();
                                if (file != null) {
                                    SharePreferenceManager.setCachedAvatarPath(file.getAbsolutePath());
                                } else {
                                    SharePreferenceManager.setCachedAvatarPath(null);
                                }
                                String mUserName = myinfo.getUserName();
                                String mAppKey = myinfo.getAppKey();
                                //登录成功后将用户信息存入数据库
                                UserEntry mUserEntry = UserEntry.getUser(mUserName, mAppKey);
                                if (null == mUserEntry) {
                                    mUserEntry = new UserEntry(mUserName, mAppKey);
                                    mUserEntry.save();
                                }
                                Log.e("SBI-->", "SSSS222--->" + mUserEntry.appKey + "---" + mUserEntry.username);
                                Intent intent = new Intent();
                                intent.putExtra("conv_title", "产品客服");
                                intent.putExtra("targetId", Const.TARGET_ID_STR);
                                intent.putExtra("targetAppKey", Const.TARGET_APP_KEY_STR);
                                // The cast selects the putExtra(String, Bundle) overload, because
                                // a bare null would be ambiguous between overloads.
                                intent.putExtra("draft", (Bundle) null);
                                intent.setClass(mContext, ChatActivity.class);
                                mContext.startActivity(intent);
                                finish();
                            } else {
                                loadingDialog.dismiss();
                                Log.e("SBI-->", "登陆失败" + responseMessage);
                            }
                        }
                    });
                    break;

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing, so its window is not left attached to a destroyed
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContext = this;
        // The picker is set up before initData because initData may finish this activity straight
        // away.
        initImagePicker();
        initData();
    }

    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(maxImgCount);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }


    private void initData() {
        // A non-null getMyInfo() means a session already exists, so no register or login call is
        // made.
        if (JMessageClient.getMyInfo() == null) {
            goToRegisterAndLoginActivity();
        } else {
            goToMainActivity();
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent();
        intent.putExtra("conv_title", "产品客服");
        intent.putExtra("targetId", Const.TARGET_ID_STR);
        intent.putExtra("targetAppKey", Const.TARGET_APP_KEY_STR);
        intent.putExtra("draft", (Bundle) null);
        intent.setClass(mContext, ChatActivity.class);
        mContext.startActivity(intent);
        finish();
    }

    /**
     * Reuses the stored name and password when present. Otherwise the name is the timestamp from
     * getTime() and the password is a random UUID.
     */
    private void goToRegisterAndLoginActivity() {
        if (SharePreferenceManager.getRegistrName() == null) {
            userId = getTime();
        } else {
            userId = SharePreferenceManager.getRegistrName();
        }
        if (SharePreferenceManager.getRegistePass() == null) {
            userPass = UUID.randomUUID().toString();
        } else {
            userPass = SharePreferenceManager.getRegistePass();
        }
        // A null first-login marker means no account has been registered yet. The marker and the
        // credentials are saved only after registration succeeds, so a failed attempt retries
        // registration on the next launch.
        if (SharePreferenceManager.getFristLogin() == null) {
            Log.e("SBI-->", "SSSS222222");
            loadingDialog = DialogCreator.createLoadingDialog(mContext, "正在为您注册账号，请稍等...");
            loadingDialog.show();

            JMessageClient.register(userId, userPass, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    if (responseCode == 0) {
                        //注册成功
                        SharePreferenceManager.setFristLogin("Frist");
                        SharePreferenceManager.setRegisterName(userId);
                        SharePreferenceManager.setRegistePass(userPass);
                        Message msg = new Message();
                        msg.what = MSG_LOGIN;
                        MyHandler handler = new MyHandler();
                        handler.sendMessage(msg);
                    } else {
                        // On a registration error the dialog is closed and HandleResponseCode
                        // reports the code.
                        loadingDialog.dismiss();
                        HandleResponseCode.onHandle(mContext, responseCode, false);
                    }
                }
            });

        } else {
            // No loading dialog is shown on this path, so a failed login is reported with a toast.
            JMessageClient.login(userId, userPass, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    Log.e("SBI-->", "SSSS1111--->" + userId);
                    if (responseCode == 0) {
                        SharePreferenceManager.setCachedPsw(userPass);
                        UserInfo myinfo = JMessageClient.getMyInfo();
                        final File file = myinfo.getAvatarFile();
                        if (file != null) {
                            SharePreferenceManager.setCachedAvatarPath(file.getAbsolutePath());
                        } else {
                            SharePreferenceManager.setCachedAvatarPath(null);
                        }
                        String mUserName = myinfo.getUserName();
                        String mAppKey = myinfo.getAppKey();
                        //登录成功后将用户信息存入数据库
                        UserEntry mUserEntry = UserEntry.getUser(mUserName, mAppKey);
                        if (null == mUserEntry) {
                            mUserEntry = new UserEntry(mUserName, mAppKey);
                            mUserEntry.save();
                        }
                        Log.e("SBI-->", "SSSS222--->" + mUserEntry.appKey + "---" + mUserEntry.username);
                        Intent intent = new Intent();
                        intent.putExtra("conv_title", "产品客服");
                        intent.putExtra("targetId", Const.TARGET_ID_STR);
                        intent.putExtra("targetAppKey", Const.TARGET_APP_KEY_STR);
                        intent.putExtra("draft", (Bundle) null);
                        intent.setClass(mContext, ChatActivity.class);
                        mContext.startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.shortToast(mContext, "登陆失败" + responseMessage);
                        Log.e("SBI-->", "登陆失败" + responseMessage);
                    }
                }
            });

        }
    }

    /**
     * Formats the current time as year, month, day, hour, minute and second, giving 14 digits in
     * the default time zone. It is used as the new account name.
     */
    public static String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

}
