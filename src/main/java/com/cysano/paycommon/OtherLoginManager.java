/*
 * Runs third-party sign-in through WeChat, Alipay, QQ and Weibo from one login dialog, and shows
 * the VIP and account dialogs that read the same session state. The Alipay, QQ and Weibo paths
 * reduce the provider's reply to a name and an id and hand them to toLoginImpl. toLoginImpl posts
 * them to the app's own login endpoint, writes the session into the "user_info" SharedPreferences
 * and posts the platform code on EventBus. wxLogin only sends the WeChat authorization request;
 * nothing in this class reads the reply. A lazily created singleton holds the provider handles,
 * the QQ listeners and the shared progress dialog, so callers should go through getInstance.
 */
package com.cysano.paycommon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.cysano.httputil.BaseUtil;
import com.cysano.httputil.HttpManager;
import com.cysano.httputil.RxHelper;
import com.cysano.paycommon.bean.AliUserinfoBean;
import com.cysano.paycommon.bean.LoginBean;
import com.cysano.paycommon.bean.QQLoginBean;
import com.cysano.paycommon.bean.QQLoginInfoBean;
import com.cysano.paycommon.bean.WbLoginInfoBean;
import com.cysano.paycommon.net.Api;
import com.cysano.paycommon.payUtils.LocalDataUtil.LocalDataUtil;
import com.cysano.paycommon.payUtils.alipayUtils.AuthResult;
import com.cysano.paycommon.payUtils.alipayUtils.OrderInfoUtil2_0;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName OtherLoginManager
 * @Description 第三方登录的单例模式(支付宝,微信,qq)
 */
public class OtherLoginManager {
    private static final String ALIPAY_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnGPVidXw+px31icCpMoIvtsWRLHMjfCyVl64e9qNCFn8Z0MQI2+q8jAJtExBEbqA8gd2L3wvXJccidAD8vI6OPTrtBo9A0IivfECDzyYNTRKLDKoZDA+/ytBuBVqeYvUTJ8CLrhveWKR3Uj1rVzVNnDlwr3thSZ4O5SIHHmWyNEgWzt9W2r5V0w4LSrrEoeq0LVTK840t7FKMRbzq5Id78I1XniITDLUHiBNsHO93K7sQD3PkrNess2mVUXfW1A4+EiYeRvTNA30ck9nXL5Qmd9k0jvMbzEIaySkHPyVUR85ps3jN/0k8rvQTGAYrQoA4cz9tS771NpvsQ7LplxI8QIDAQAB";
    /**
     * Rebuilt by wxLogin, toHikeMiniWx and toHikeMiniWxQuestionnaire before each use.
     * isSupportWxPay reads it, so it must be assigned first or that check throws.
     */
    private static IWXAPI WXapi;
    /**
     * Random nonce from the most recent wxLogin, sent as request.state; it is static, so it
     * outlives the call that made it.
     */
    private static String state;
    /**
     * Passed as the target id to OrderInfoUtil2_0.buildAuthInfoMap in aLiLogin.
     */
    public static final String TARGET_ID = "1";

    public static final String PID = PayCommonConfig.PID;

    /**
     * Created lazily by qqLogin and then reused, so a later login whose session is still valid
     * skips the QQ authorization screen.
     */
    public Tencent mTencent;
    private UserInfo userInfo;
    /**
     * Rebuilt on each qqLogin; on success it requests user info with userInfoListener, so both
     * listeners are assigned before mTencent.login runs.
     */
    private IUiListener loginListener;
    private IUiListener userInfoListener;
    /**
     * Message code that aLiLogin tags the Alipay result with and that MyHandler switches on.
     */
    private static final int SDK_AUTH_FLAG = 1002;
    /**
     * Holds only the dialog from showLoginDialog so that loginDialogDismiss can close it; the
     * other dialogs keep their own local reference.
     */
    private static AlertDialog alertDialog;
    /**
     * Shared by every network call. The Weibo user-info call leaves it showing when it goes on to
     * toLoginImpl, which then reuses it instead of opening a second one.
     */
    private ProgressDialog pDialog;

    /**
     * OAuth scope sent in the WeChat SendAuth request.
     */
    private static final String scope = "snsapi_userinfo";
    private static final String questionnaireWxId = "YOUR_MINI_PROGRAM_ID";//问卷调查微信

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private String WX_APP_ID = PayCommonConfig.wxAppId;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private volatile static OtherLoginManager otherLoginManager = null;

    private OtherLoginManager() {
    }

    /**
     * Checks once without the lock for speed and again inside it, so concurrent first calls still
     * create only one instance.
     */
    public static OtherLoginManager getInstance() {
        if (null == otherLoginManager) {
            synchronized (OtherLoginManager.class) {
                if (null == otherLoginManager) {
                    otherLoginManager = new OtherLoginManager();
                }
            }
        }
        return otherLoginManager;
    }

    /**
     * Returns true when the WeChat API level reported by WXapi reaches a fixed threshold. The
     * callers treat false as "client not installed" and show a toast instead of sending.
     */
    private boolean isSupportWxPay() {
        int wxSdkVersion = WXapi.getWXAppSupportAPI();
        if (wxSdkVersion >= 570425345) {
            return true;
        }

        return false;
    }

    public void wxLogin(Context context) {
        // Creates a fresh API for the configured app id and registers it before sending, so the
        // request goes out under that app id.
        WXapi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        WXapi.registerApp(WX_APP_ID);
        if (isSupportWxPay()) {
            SendAuth.Req request = new SendAuth.Req();
            request.scope = scope;
            // A new nonce per attempt, kept in state and sent with the request so a later reply
            // can be compared against it.
            state = BaseUtil.genNonceStr();
            request.state = state;
            WXapi.sendReq(request);
        } else {
            ToastUtils.showShort("您还没有安装微信客户端，无法进行授权认证！");
        }
    }

    //拉起微信小程序
    public void toHikeMiniWx(Context context, String miniWxId) {
        // Uses the two-argument factory and skips registerApp, unlike wxLogin. miniprogramType 2
        // selects the preview build of the mini program named by miniWxId.
        WXapi = WXAPIFactory.createWXAPI(context, PayCommonConfig.wxAppId);
        if (isSupportWxPay()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniWxId;// 小程序原始id
            req.miniprogramType = 2;// 可选打开 开发者版本和体验版本
            WXapi.sendReq(req);
        } else {
            ToastUtils.showShort("您还没有安装微信客户端，无法拉起小程序！");
        }
    }

    //拉起微信问卷调查
    public void toHikeMiniWxQuestionnaire(Context context, String nickname, String openId) {
        WXapi = WXAPIFactory.createWXAPI(context, PayCommonConfig.wxAppId);
        if (isSupportWxPay()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = questionnaireWxId;// 小程序原始id
            // The values are joined in as they are; for nickname "Li" and openId "o1" this gives
            // {"nickname": "Li", "_id": "o1"}.
            String string = "{\"nickname\": \"" + nickname +"\", \"_id\": \""+openId+"\"}";
            // That JSON becomes the info query value, followed by flag, appPro and the build's
            // flavor name as platform; the whole path is logged.
            req.path = "/pages/edit/edit?info=" + string + "&flag=write&appPro=true&platform=" + PayCommonConfig.sharedCommonConfig.flavorName;
            Log.i("wx", req.path);
            // Type 0 opens the release build of the questionnaire mini program.
            req.miniprogramType = 0;// 可选打开 开发者版本和体验版本
            WXapi.sendReq(req);
        } else {
            ToastUtils.showShort("您还没有安装微信客户端，无法拉起小程序！");
        }
    }

    /**
     * Signs an Alipay authorization string on the caller's thread, then runs the blocking Alipay
     * auth off the main thread. The result comes back through MyHandler on the main looper.
     * context must be an Activity because the runnable casts it.
     */
    public void aLiLogin(Context context) {
        // A non-empty RSA2_PRIVATE selects RSA2 both for the auth map and for getSign; the same
        // key string is passed to getSign either way.
        boolean rsa2 = (PayCommonConfig.RSA2_PRIVATE.length() > 0);
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, PayCommonConfig.APPID, TARGET_ID, rsa2);
        final String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);

        String privateKey = PayCommonConfig.RSA2_PRIVATE;
        final String sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey, rsa2);
        // Final request is the encoded parameters, then "&", then the signature produced by
        // getSign.
        final String authInfo = info + "&" + sign;
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask((Activity) context);
                // authV2 blocks until the user finishes in the Alipay app or page, which is why
                // this runs on its own thread.
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                // A new handler per result, holding the context weakly so a finished Activity can
                // still be collected while the result is in flight.
                new MyHandler(context).sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Creates the Tencent instance once and builds two chained listeners: login, then user info,
     * then toLoginImpl with platform "QQ". If a QQ session is still valid it goes straight to the
     * user-info step.
     */
    private void qqLogin(final Context context) { // QQ登录
        // 创建QQ接口类
        if (TextUtils.isEmpty(PayCommonConfig.QQ_APPID)) {
            ToastUtils.showShort("缺少必要参数 appId");
            return;
        } else {
            if (null == mTencent)
                mTencent = Tencent.createInstance(PayCommonConfig.QQ_APPID, context);
        }
        loginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (response == null) {
                    return;
                }
                // The SDK reply is turned back into JSON text and mapped onto QQLoginBean.
                QQLoginBean qqloginBean = new Gson().fromJson(response.toString(), QQLoginBean.class);
                if (qqloginBean != null) {
                    String token = qqloginBean.getAccess_token();
                    String expires = qqloginBean.getExpires_in();
                    String openId = qqloginBean.getOpenid();
                    // The token is applied only when token, expiry and openid are all present; if
                    // any is empty, nothing more happens and no toast is shown.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                            && !TextUtils.isEmpty(openId)) {
                        mTencent.setAccessToken(token, expires);
                        mTencent.setOpenId(openId);
                        // Builds UserInfo on the newly applied token; its reply arrives in
                        // userInfoListener.
                        userInfo = new UserInfo(context, mTencent.getQQToken());
                        userInfo.getUserInfo(userInfoListener);
                        ToastUtils.showShort("QQ登录授权成功！");
                    }
                } else {
                    ToastUtils.showShort("QQ登录失败！");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort("QQ登录授权发生错误！");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort("QQ登录授权取消！");
            }
        };

        userInfoListener = new IUiListener() {//获取用户信息
            @Override
            public void onComplete(Object response) {
                if (response == null) {
                    return;
                }
                QQLoginInfoBean bean = new Gson().fromJson(response.toString(), QQLoginInfoBean.class);
                if (bean != null) {
                    String userName = bean.getNickname();
                    // The open id comes from mTencent, set just above or left from an earlier
                    // valid session, not from the user-info reply.
                    String openId = mTencent.getOpenId();
                    toLoginImpl(context, userName, openId, "QQ");
                    ToastUtils.showShort("QQ登录获取用户信息成功！");
                } else {
                    ToastUtils.showShort("获取用户信息失败！");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtils.showShort("获取用户信息发生错误！");
            }

            @Override
            public void onCancel() {
                ToastUtils.showShort("取消获取用户信息！");
            }
        };

        // A valid session skips the login screen; the "get_user_info" scope is requested only when
        // a fresh login is needed.
        if (!mTencent.isSessionValid()) {
            mTencent.login((Activity) context, "get_user_info", loginListener);
        } else {
            userInfo = new UserInfo(context, mTencent.getQQToken());
            userInfo.getUserInfo(userInfoListener);
        }
    }

    /**
     * Does nothing if QQ login was never started in this process.
     */
    public void qqLogut(Context context) {//QQ登出登录
        if (mTencent != null)
            mTencent.logout(context);
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public void setmTencent(Tencent mTencent) {
        this.mTencent = mTencent;
    }

    public IUiListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(IUiListener loginListener) {
        this.loginListener = loginListener;
    }

    public IUiListener getUserInfoListener() {
        return userInfoListener;
    }

    public void setUserInfoListener(IUiListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * Installs the Weibo SDK with the configured key, redirect URL and scope on every call, then
     * starts SSO authorization. The handler is kept in mSsoHandler and exposed through
     * getmSsoHandler. context must be an Activity.
     */
    private void wbLogin(final Context context) {
        // 创建微博实例
        mAuthInfo = new AuthInfo(context, PayCommonConfig.WEIBO_APP_KEY, PayCommonConfig.REDIRECT_URL, PayCommonConfig.SCOPE);
        WbSdk.install(context, mAuthInfo);
        mSsoHandler = new SsoHandler((Activity) context);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(final Oauth2AccessToken token) {
                mAccessToken = token;
                // Only a valid token is persisted through AccessTokenKeeper and used further; an
                // invalid one ends the flow silently.
                if (mAccessToken.isSessionValid()) {
                    // 保存 Token 到 SharedPreferences
                    AccessTokenKeeper.writeAccessToken(context, mAccessToken);
                    String uid = mAccessToken.getUid();
                    Log.i("http", "uid:" + uid);
                    // An empty uid also stops silently, without a toast.
                    if (!TextUtils.isEmpty(uid)) {
                        toWbUserInfoImpl(context, mAccessToken.getToken(), mAccessToken.getUid());
                    }

                }
            }

            @Override
            public void cancel() {
                ToastUtils.showShort("微博授权登录取消！");
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                Log.i("http", errorMessage + "");
                ToastUtils.showShort("微博授权登录失败！");
            }
        });

    }

    public SsoHandler getmSsoHandler() {
        return mSsoHandler;
    }

    public void setmSsoHandler(SsoHandler mSsoHandler) {
        this.mSsoHandler = mSsoHandler;
    }

    /**
     * Inflates the login sheet and shows the last used platform, read from the "loginPlatform"
     * preference. Each provider row is shown or hidden by PayCommonConfig.isShowOtherLogin. Clicks
     * are wired to the provider methods. The dialog is kept in the static alertDialog so other
     * code can dismiss it.
     */
    public void showLoginDialog(final Context context) {
        View loginLayerView = LayoutInflater.from(context)
                .inflate(R.layout.activity_login_layer, null);
        //帐号登录
        TextView tv_acclogin = (TextView) loginLayerView.findViewById(R.id.tv_acclogin);
        TextView tv_oldlogin = (TextView) loginLayerView.findViewById(R.id.tv_oldlogin);
        View vw_bottomline = loginLayerView.findViewById(R.id.vw_bottomline);
        ImageView iv_loginclose = (ImageView) loginLayerView.findViewById(R.id.iv_loginclose);

        ImageView iv_wxlogin = (ImageView) loginLayerView.findViewById(R.id.iv_wxlogin);
        ImageView iv_alilogin = (ImageView) loginLayerView.findViewById(R.id.iv_alilogin);
        ImageView iv_qqlogin = (ImageView) loginLayerView.findViewById(R.id.iv_qqlogin);
        ImageView iv_wblogin = (ImageView) loginLayerView.findViewById(R.id.iv_wblogin);

        RelativeLayout rl_login1 = (RelativeLayout) loginLayerView.findViewById(R.id.rl_login1);
        RelativeLayout rl_login2 = (RelativeLayout) loginLayerView.findViewById(R.id.rl_login2);
        RelativeLayout rl_login3 = (RelativeLayout) loginLayerView.findViewById(R.id.rl_login3);
        RelativeLayout rl_login4 = (RelativeLayout) loginLayerView.findViewById(R.id.rl_login4);

        String loginPlatform = SPUtils.getInstance("user_info").getString("loginPlatform", "");
        String lastLoginWay = "";
        // Maps the stored platform code to a display name. An empty or unknown code leaves
        // lastLoginWay empty, which hides the "last login" line.
        switch (loginPlatform) {
            case "WX":
                lastLoginWay = "微信";
                break;
            case "WB":
                lastLoginWay = "微博";
                break;
            case "QQ":
                lastLoginWay = "QQ";
                break;
            case "ALI":
                lastLoginWay = "支付宝";
                break;
            case "ZH":
                lastLoginWay = "手机号";
                break;
        }

        if (TextUtils.isEmpty(lastLoginWay)) {
            tv_oldlogin.setVisibility(View.GONE);
        } else {
            tv_oldlogin.setVisibility(View.VISIBLE);
            tv_oldlogin.setText(context.getString(R.string.loginway) + lastLoginWay);
        }

        // Indexes 0 to 3 toggle the four provider rows and index 4 toggles account login plus its
        // divider, so the array needs at least five entries.
        if (PayCommonConfig.isShowOtherLogin[0]) {
            rl_login1.setVisibility(View.VISIBLE);
        } else {
            rl_login1.setVisibility(View.GONE);
        }

        if (PayCommonConfig.isShowOtherLogin[1]) {
            rl_login2.setVisibility(View.VISIBLE);
        } else {
            rl_login2.setVisibility(View.GONE);
        }

        if (PayCommonConfig.isShowOtherLogin[2]) {
            rl_login3.setVisibility(View.VISIBLE);
        } else {
            rl_login3.setVisibility(View.GONE);
        }

        if (PayCommonConfig.isShowOtherLogin[3]) {
            rl_login4.setVisibility(View.VISIBLE);
        } else {
            rl_login4.setVisibility(View.GONE);
        }

        if (PayCommonConfig.isShowOtherLogin[4]) {
            tv_acclogin.setVisibility(View.VISIBLE);
            vw_bottomline.setVisibility(View.VISIBLE);
        } else {
            tv_acclogin.setVisibility(View.GONE);
            vw_bottomline.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.loginDialog);
        builder.setView(loginLayerView);
        alertDialog = builder.create();
        alertDialog.show();
        // Set after show(), so neither back nor an outside tap closes it; only the close icon or a
        // provider click does.
        alertDialog.setCancelable(false);
        tv_acclogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the configured account-login screen without dismissing this dialog.
                ActivityUtils.startActivity((Activity) context, PayCommonConfig.targetClass);
            }
        });
        iv_loginclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialogDismiss();
            }
        });
        iv_wxlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat and Alipay close the dialog right after starting; QQ and Weibo below
                // leave it open.
                wxLogin(context);
                loginDialogDismiss();
            }
        });
        iv_alilogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aLiLogin(context);
                loginDialogDismiss();
            }
        });
        iv_qqlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqLogin(context);
            }
        });
        iv_wblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wbLogin(context);
            }
        });
    }

    public void loginDialogDismiss() {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Receives the Alipay auth map on the main looper and, on success, forwards the Alipay ids to
     * toLoginImpl.
     */
    public class MyHandler extends Handler {
        private WeakReference<Context> mContext;

        private MyHandler(Context context) {
            // Bound to the main looper, so the toasts and the later progress dialog are created on
            // the UI thread even though the message comes from the auth thread.
            super(Looper.getMainLooper());
            mContext = new WeakReference<Context>(context);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    // The second argument asks AuthResult to strip braces from the raw values
                    // before they are read.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // The request is treated as failed only when both ids are empty. Otherwise
                        // user_id goes in as nickName and the open id as openId, and toLoginImpl
                        // sends user_id as aliUserId.
                        if (TextUtils.isEmpty(authResult.getUser_id()) && TextUtils.isEmpty(authResult
                                .getAlipayOpenId()))
                            ToastUtils.showShort("请求发生错误！");
                        else
                            toLoginImpl(mContext.get(), authResult.getUser_id(), authResult.getAlipayOpenId(),
                                    "ALI");
                        Log.i("wx1", "授权成功" + "\t\tid:" +
                                authResult.getAlipayOpenId() + "\t\tuseid:" + authResult.getUser_id());
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtils.showShort("支付宝授权失败！");
                        Log.i("wx1", "授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    //获取阿里支付用户信息
    private void toAliUserInfoImpl(Context context, AuthResult authResult) {

        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(context.getResources().getString(R.string.toast6));
            return;
        }

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("app_id", PayCommonConfig.APPID);//申请的应用id
        hashMap.put("method", "alipay.user.info.share");//接口名称
        hashMap.put("charset", "utf-8");//请求使用的编码格式
        hashMap.put("sign_type", "RSA2");//商户生成签名字符串所使用的签名算法类型
        // Local-time timestamp in the "yyyy-MM-dd HH:mm:ss" form described next to it.
        hashMap.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));//发送请求的时间，格式"yyyy-MM-dd HH:mm:ss"
        hashMap.put("version", "1.0");//调用的接口版本，固定为：1.0
        hashMap.put("auth_token", authResult.getAuthCode());

        // The signature is computed before "sign" is added, so the sign field is not part of its
        // own input.
        String sign = OrderInfoUtil2_0.getSign(hashMap, PayCommonConfig.RSA2_PRIVATE, true);
        hashMap.put("sign", sign);

        HttpManager.getInstance().getApiService(Api.class, "https://openapi.alipay.com")
                .toAliUserinfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        BaseUtil.mapToJson(hashMap)))//将map转化为json字符串
                .compose(RxHelper.rxSchedulerHelper())
                .subscribe(new Observer<AliUserinfoBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        Log.i("http", "onSubscribe");
                        // The progress dialog opens when the subscription starts and is closed in
                        // onNext or onError.
                        pDialog = ProgressDialog.show(context,
                                context.getString(R.string.hint),
                                context.getString(R.string.dialog1),
                                false);
                    }

                    @Override
                    public void onNext(@NonNull AliUserinfoBean aliUserinfoBean) {
                        Log.i("http", "onNext");

                        if (pDialog != null) pDialog.dismiss();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.i("http", "onError:" + e);

                        if (pDialog != null) pDialog.dismiss();

                        ToastUtils.showShort(context.getResources().getString(R.string.toast9));
                    }

                    @Override
                    public void onComplete() {
                        Log.i("http", "onComplete");
                    }
                });

    }

    /**
     * Fetches the Weibo profile for the token and uid, then logs in with its idstr as openId and
     * name as nickname. On an empty idstr it only closes the progress dialog.
     */
    private void toWbUserInfoImpl(Context context, String token, String uid) {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(context.getResources().getString(R.string.toast6));
            return;
        }
        HttpManager.getInstance().getApiService(Api.class, context.getString(R.string.weibo_api_url))
                .toWbUserInfo(token, uid)
                .compose(RxHelper.rxSchedulerHelper())
                .subscribe(new Observer<WbLoginInfoBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        Log.i("http", "onSubscribe");
                        pDialog = ProgressDialog.show(context,
                                context.getString(R.string.hint),
                                context.getString(R.string.dialog1),
                                false);
                    }

                    @Override
                    public void onNext(@NonNull WbLoginInfoBean wbLoginInfoBean) {
                        Log.i("http", "onNext");
                        String openId = wbLoginInfoBean.getIdstr();
                        String nickName = wbLoginInfoBean.getName();
                        // With a non-empty id the progress dialog is left open, and toLoginImpl
                        // sees it is showing and reuses it.
                        if (!TextUtils.isEmpty(openId)) {
                            toLoginImpl(context, nickName, openId, "WB");
                        } else if (pDialog != null) {
                            pDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.i("http", "onError:" + e);
                        if (pDialog != null) pDialog.dismiss();

                        ToastUtils.showShort(context.getResources().getString(R.string.toast9));
                    }

                    @Override
                    public void onComplete() {
                        Log.i("http", "onComplete");
                    }
                });
    }

    /**
     * Signs a nonce and a timestamp with PayCommonConfig.KEY and adds the provider ids, package
     * name, flavor and local VIP date. The result is posted as JSON to the app's login endpoint.
     * On success the returned session is written to "user_info" and loginPlatform is posted on
     * EventBus; on failure the session keys are cleared.
     */
    private void toLoginImpl(final Context context, final String nickName, final String openId, final String loginPlatform) {
        final String packageName = AppUtils.getAppPackageName();
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(context.getResources().getString(R.string.toast6));
            return;
        }
        // A fresh nonce and timestamp per request feed the signature below.
        final String nonceStr = BaseUtil.genNonceStr();//生成随机数（随机字符串），用来标识本次请求
        final String timestamp = String.valueOf(BaseUtil.genTimeStamp());
        // Normalises the stored "deadtime": "永久" becomes "2099-01-01 00:00:00" and "0" becomes an
        // empty string; any other value is sent unchanged.
        String vipdate = SPUtils.getInstance("user_info").getString("deadtime", "");
        if (TextUtils.equals(vipdate, "永久"))
            vipdate = "2099-01-01 00:00:00";
        if (TextUtils.equals(vipdate, "0")) vipdate = "";
        //签名，从小到大排序
        SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
        parameters.put("noncestr", nonceStr);
        parameters.put("timestamp", timestamp);
        String sign = BaseUtil.createSign(PayCommonConfig.KEY, parameters);

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("noncestr", nonceStr);
        hashMap.put("timestamp", timestamp);
        hashMap.put("sign", sign);
        hashMap.put("openId", openId);
        hashMap.put("loginPlatform", loginPlatform);
        hashMap.put("packageName", packageName);//注册的包名
        hashMap.put("platformType", PayCommonConfig.sharedCommonConfig.flavorName);
        hashMap.put("vipDate", vipdate);//我们自己生成的VIP
        // For Alipay, nickName holds the Alipay user_id passed in by MyHandler.
        if (loginPlatform.equals("ALI"))
            hashMap.put("aliUserId", nickName);

        HttpManager.getInstance().getApiService(Api.class, BaseUtil.baseUrl)
                .toLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        BaseUtil.mapToJson(hashMap)))//将map转化为json字符串
                .compose(RxHelper.rxSchedulerHelper())
                .subscribe(new Observer<LoginBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        Log.i("http", "onSubscribe");
                        // Opens a progress dialog only if none is showing, so one carried over
                        // from the Weibo call is reused.
                        if (pDialog == null || !pDialog.isShowing())
                            pDialog = ProgressDialog.show(context,
                                    context.getString(R.string.hint),
                                    context.getString(R.string.dialog1),
                                    false);
                        // Any local session is cleared before the reply arrives, so if the request
                        // then fails the user ends up logged out.
                        if (isLogin()) toLogout();
                    }

                    @Override
                    public void onNext(@NonNull LoginBean loginBean) {
                        Log.i("http", "onNext");
                        if (pDialog != null) pDialog.dismiss();

                        if (loginBean.isSucc()) {
                            String timeExpire = loginBean.getData().getTimeExpire();
                            // overdue is written only when timeExpire is non-empty; otherwise it
                            // keeps the false that toLogout set, or whatever it held before.
                            if (!TextUtils.isEmpty(timeExpire)) {
                                boolean isOverdue = loginBean.getData().isOverdue();
                                SPUtils.getInstance("user_info").put("overdue", isOverdue);
                            }
                            boolean isR = loginBean.getData().isIsR();
                            SPUtils.getInstance("user_info").put("timeExpire", timeExpire);
                            SPUtils.getInstance("user_info").put("isR", isR);
                            SPUtils.getInstance("user_info").put("isSync", loginBean.getData().isSync());
                            SPUtils.getInstance("user_info").put("accessToken", loginBean.getData().getAccessToken());
                            // For Alipay a non-empty user_id becomes userId, with the open id as
                            // fallback; every other platform stores the provider's openId.
                            if (loginPlatform.equals("ALI")) {
                                if (!TextUtils.isEmpty(nickName))
                                    SPUtils.getInstance("user_info").put("userId", nickName);
                                else
                                    SPUtils.getInstance("user_info").put("userId", openId);
                            } else
                                SPUtils.getInstance("user_info").put("userId", openId);
                            SPUtils.getInstance("user_info").put("isLogin", true);
                            SPUtils.getInstance("user_info").put("nickName", nickName);
                            SPUtils.getInstance("user_info").put("loginPlatform", loginPlatform);
                            // The "openId" preference holds the server's userId, not the provider
                            // id sent in the request.
                            SPUtils.getInstance("user_info").put("openId", loginBean.getData().getUserId());
                            if (PayCommonConfig.sharedCommonConfig.getProductIsValid(context)) {
                                LocalDataUtil.sharedLocalUtil.setInitSharePrefence(context);
                            }
                            // The platform code, for example "QQ", "WB" or "ALI", is the EventBus
                            // event itself.
                            EventBus.getDefault().post(loginPlatform);
                        } else {
                            SPUtils.getInstance("user_info").put("timeExpire", "");
                            SPUtils.getInstance("user_info").put("isR", false);
                            SPUtils.getInstance("user_info").put("accessToken", "");
                            SPUtils.getInstance("user_info").put("userId", "");
                            SPUtils.getInstance("user_info").put("isLogin", false);
                            SPUtils.getInstance("user_info").put("openId", "");
                        }
                        // The server message is shown as a toast in both branches.
                        ToastUtils.showShort(loginBean.getMsg());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.i("http", "onError:" + e);
                        if (pDialog != null) pDialog.dismiss();
                        ToastUtils.showShort(context.getResources().getString(R.string.toast9));

                    }

                    @Override
                    public void onComplete() {
                        Log.i("http", "onComplete");
                    }
                });
    }

    //开VIP前显示的弹窗
    public void showUseVipDialpg(Context context) {
        View vipLayerView = LayoutInflater.from(context)
                .inflate(R.layout.vip_dialog_layer, null);
        ImageView iv_vipclose = (ImageView) vipLayerView.findViewById(R.id.iv_vipclose);
        TextView tv_vipnotice1 = (TextView) vipLayerView.findViewById(R.id.tv_vipnotice1);
        TextView tv_vipnotice2 = (TextView) vipLayerView.findViewById(R.id.tv_vipnotice2);
        TextView tv_tovip = (TextView) vipLayerView.findViewById(R.id.tv_tovip);
        RelativeLayout rl_hasvip = (RelativeLayout) vipLayerView.findViewById(R.id.rl_hasvip);
        TextView tv_hasacc = (TextView) vipLayerView.findViewById(R.id.tv_hasacc);
        TextView tv_tologin = (TextView) vipLayerView.findViewById(R.id.tv_tologin);

        tv_vipnotice2.setText("特价中！订阅VIP只需" + PayCommonConfig.ONEMONTH_PRICE + "元起");

        boolean isLogin = SPUtils.getInstance("user_info").getBoolean("isLogin", false);
        // A logged-in user does not get the "already have VIP" row.
        if (isLogin) rl_hasvip.setVisibility(View.GONE);
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style
                .loginDialog).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        iv_vipclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_tovip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //vip开通页面
                Intent intent = new Intent(context, PayCommonConfig.vipClass);
                ActivityUtils.startActivity(intent);
            }
        });
        rl_hasvip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that toShowStatusDialog later shows the account-change dialog.
                SPUtils.getInstance("user_info").put("maybeVip", true);
                alertDialog.dismiss();
                showLoginDialog(context);
            }
        });
        // Width is the screen minus 60dp on the right; for example 1080px on a density-3 screen
        // gives 1080 - 180 = 900px.
        int width = ScreenUtils.getScreenWidth();
        WindowManager.LayoutParams p = (alertDialog.getWindow()).getAttributes();//获取对话框的其他设置
        p.width = width - SizeUtils.dp2px(60); //宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(p);
        //设置对话框的内容视图
        (alertDialog.getWindow()).setContentView(vipLayerView);
    }

    //VIP过期后的弹窗
    public void showVipOverdueDialpg(final Context context) {
        // Shown only while the "showVipOverdueAgain" preference is true, which is also its
        // default.
        boolean showVipOverdueAgain = SPUtils.getInstance("user_info").getBoolean("showVipOverdueAgain", true);
        if (showVipOverdueAgain) {
            View vipOverdueLayerView = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_vip_overdue, null);
            TextView tv_vipoverduemsg = (TextView) vipOverdueLayerView.findViewById(R.id.tv_vipoverduemsg);
            String dueTime = SPUtils.getInstance("user_info").getString("timeExpire");
            // The expiry text is used only when it is longer than ten characters, and then only
            // its first ten; otherwise the layout's default message stays.
            if (!TextUtils.isEmpty(dueTime) && dueTime.length() > 10)
                tv_vipoverduemsg.setText("您的VIP权益在" + dueTime.substring(0, 10) + "已失效，为了不影响您的使用，请尽快续订！");

            final CheckBox cb_ok = (CheckBox) vipOverdueLayerView.findViewById(R.id.cb_ok);
            TextView tv_vipoverdueknow = (TextView) vipOverdueLayerView.findViewById(R.id.tv_vipoverdueknow);
            TextView tv_vipoverduego = (TextView) vipOverdueLayerView.findViewById(R.id.tv_vipoverduego);
            final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style
                    .loginDialog).create();
            alertDialog.setCancelable(false);
            alertDialog.show();

            tv_vipoverduego.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking the box stores false, so the dialog is not shown again; both
                    // buttons save the choice before closing.
                    SPUtils.getInstance("user_info").put("showVipOverdueAgain", !cb_ok.isChecked());
                    alertDialog.dismiss();
                    //vip开通页面
                    Intent intent = new Intent(context, PayCommonConfig.vipClass);
                    ActivityUtils.startActivity(intent);
                }
            });
            tv_vipoverdueknow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.getInstance("user_info").put("showVipOverdueAgain", !cb_ok.isChecked());
                    alertDialog.dismiss();
                }
            });
            int width = ScreenUtils.getScreenWidth();
            WindowManager.LayoutParams p = (alertDialog.getWindow()).getAttributes();//获取对话框的其他设置
            // 120dp narrower than the screen; for example 1080px at density 3 gives 720px.
            p.width = width - SizeUtils.dp2px(120); //宽度
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER;
            alertDialog.getWindow().setAttributes(p);
            //设置对话框的内容视图
            (alertDialog.getWindow()).setContentView(vipOverdueLayerView);
        }
    }

    /**
     * Clears maybeVip first, so this dialog appears once per time the flag is set. The "go" button
     * opens the login dialog.
     */
    public void showUserChangeDialpg(final Context context) {
        SPUtils.getInstance("user_info").put("maybeVip", false);
        View userChangeLayerView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_user_change, null);
        TextView tv_changerusermsg = (TextView) userChangeLayerView.findViewById(R.id.tv_changerusermsg);
        final CheckBox cb_ok = (CheckBox) userChangeLayerView.findViewById(R.id.cb_ok);
        TextView tv_changeruserknow = (TextView) userChangeLayerView.findViewById(R.id.tv_changeruserknow);
        TextView tv_changerusergo = (TextView) userChangeLayerView.findViewById(R.id.tv_changerusergo);

        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style
                .loginDialog).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        tv_changeruserknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_changerusergo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showLoginDialog(context);
            }
        });
        int width = ScreenUtils.getScreenWidth();
        WindowManager.LayoutParams p = (alertDialog.getWindow()).getAttributes();//获取对话框的其他设置
        p.width = width - SizeUtils.dp2px(120); //宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(p);
        //设置对话框的内容视图
        (alertDialog.getWindow()).setContentView(userChangeLayerView);
    }

    /**
     * Tells an Alipay user to sign in again and offers the login dialog; it has the same shape and
     * width as the account-change dialog.
     */
    public void showAliLoginAgainDialog(final Context context) {
        View userChangeLayerView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_alilogin_again, null);
        TextView tv_aliagainloginmsg = (TextView) userChangeLayerView.findViewById(R.id.tv_aliagainloginmsg);
        final CheckBox cb_ok = (CheckBox) userChangeLayerView.findViewById(R.id.cb_ok);
        TextView tv_aliagainloginknow = (TextView) userChangeLayerView.findViewById(R.id.tv_aliagainloginknow);
        TextView tv_aliagainlogingo = (TextView) userChangeLayerView.findViewById(R.id.tv_aliagainlogingo);

        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style
                .loginDialog).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        tv_aliagainloginknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_aliagainlogingo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showLoginDialog(context);
            }
        });
        int width = ScreenUtils.getScreenWidth();
        WindowManager.LayoutParams p = (alertDialog.getWindow()).getAttributes();//获取对话框的其他设置
        p.width = width - SizeUtils.dp2px(120); //宽度
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(p);
        //设置对话框的内容视图
        (alertDialog.getWindow()).setContentView(userChangeLayerView);
    }

    //检查登录状态，过期续费，或者maybeVIP
    public void toShowStatusDialog(final Context context) {
        // A non-empty expiry takes precedence: the method returns after the overdue check and
        // never reaches the maybeVip check.
        String timeExpire = SPUtils.getInstance("user_info").getString("timeExpire");
        if (!TextUtils.isEmpty(timeExpire)) {
            boolean isOverdue = SPUtils.getInstance("user_info").getBoolean("overdue", false);
            // The overdue dialog is shown when the stored overdue flag is false.
            if (!isOverdue)
                OtherLoginManager.getInstance().showVipOverdueDialpg(context);
            return;
        }
        boolean maybeVip = SPUtils.getInstance("user_info").getBoolean("maybeVip", false);
        // Reached only when no expiry is stored.
        if (maybeVip)
            OtherLoginManager.getInstance().showUserChangeDialpg(context);
    }

    public boolean isLogin() {
        return SPUtils.getInstance("user_info").getBoolean("isLogin", false);
    }

    /**
     * Clears the session, credential and VIP-expiry keys; loginPlatform, deadtime, maybeVip and
     * showVipOverdueAgain are kept.
     */
    public void toLogout() {
        SPUtils.getInstance("user_info").put("timeExpire", "");
        SPUtils.getInstance("user_info").put("isR", false);
        SPUtils.getInstance("user_info").put("overdue", false);
        SPUtils.getInstance("user_info").put("accessToken", "");
        SPUtils.getInstance("user_info").put("userId", "");
        SPUtils.getInstance("user_info").put("isLogin", false);
        SPUtils.getInstance("user_info").put("openId", "");
        SPUtils.getInstance("user_info").put("mobile", "");
        SPUtils.getInstance("user_info").put("password", "");
        SPUtils.getInstance("user_info").put("nickName", "");

    }

    //检查阿里支付是否需要重新登录一下
    public void isALiNeedLoginAgain(final Context context) {
        boolean isLogin = isLogin();
        String loginPlatform = SPUtils.getInstance("user_info").getString("loginPlatform");
        String nickName = SPUtils.getInstance("user_info").getString("nickName");
        Log.i("http", isLogin + "\t\t" + loginPlatform + "\t\t" + nickName);
        // loginPlatform is compared with equals, so a null stored value would throw here.
        if (isLogin && loginPlatform.equals("ALI") && TextUtils.isEmpty(nickName)) {
            toLogout();
            getInstance().showAliLoginAgainDialog(context);
        }
    }
}
