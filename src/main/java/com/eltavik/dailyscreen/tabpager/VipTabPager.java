/*
 * A VIP subscription fragment. The user picks a plan, which sets subType, and a payment method,
 * which sets payType, then starts an Alipay or WeChat payment through PayCommonConfig. Alipay
 * results come back through payCallBack, and WeChat results arrive as a WxPayEvent on EventBus. A
 * successful payment leads to toCheckVipStatus, which asks the server about the purchase, redraws
 * the status header through toLoginSuccess and posts a "closeID" or "openID" MessageEvent. The
 * fragment registers on EventBus in onCreateView and unregisters in onDestroyView, so events only
 * reach it while its view exists.
 */
package com.eltavik.dailyscreen.tabpager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.cysano.common.util.RemoteCommonConfigUtil;
import com.cysano.login.jobcreator.TokenSyncJob;
import com.cysano.login.utils.ViewUtils;
import com.cysano.paycommon.OtherLoginManager;
import com.cysano.paycommon.PayCommonConfig;
import com.cysano.paycommon.aliPay.PayCallBack;
import com.cysano.paycommon.payUtils.LocalDataUtil.LocalDataUtil;
import com.cysano.paycommon.payUtils.TempPayHandleUtil;
import com.cysano.paycommon.weChat.WxPayEvent;
import com.eltavik.dailyscreen.Constants;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.BuyingActivity;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.netcheck.utils.NetWorkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import jiguang.chat.activity.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipTabPager extends Fragment implements View.OnClickListener {

    /**
     * A tap on confirm, or a buy() call, that comes less than 500 ms after the last accepted one
     * is dropped; onClick and buy share lastClickTime.
     */
    private static final int FAST_CLICK_DELAY_TIME = 500;  // 快速点击间隔
    private static String TAG = "VipTabPager";
    private RelativeLayout rlNian, rlJidu, rlYue, rlWeixin, rlAlipay, rl_topfuli;
    private TextView tvOnlinekefu, tvName, tvVipdiscribe, tvViplogin, tv_viploginout, tvLingqu, tvQuerengoumai, tvDingyueshuoming;
    private TextView tv_yijiduprice, tv_yearprice, tv_yigeyueprice;
    private ImageView ivWeixin, ivAlipay;
    private CircleImageView ivImg;
    private LinearLayout ll_pictop, ll_dingyueshuoming;
    View view;
    MainActivity activity;
    /**
     * initView sets this to 1, matching the preselected WeChat row; only the rl_weixin and
     * rl_alipay clicks change it afterwards.
     */
    private int payType;  //1:微信支付，0：支付宝支付
    /**
     * onClick sets this to "oneYear", "threeMonth" or "oneMonth". The default matches rlNian,
     * which initView preselects.
     */
    String subType = "oneYear";
    /**
     * toCanCelReTryPay disposes it when a status check ends and when the view is destroyed.
     */
    private Disposable mdDisposable;// 轮询订阅
    /**
     * isPay decides what a login-completion String event does: resume payment, or show the status
     * dialog.
     */
    private boolean isPay = false, isPayCallback = false;//是否进行支付操作
    /**
     * Records whether a payment was started while logged out; onDestroyView resets it.
     */
    private boolean isLoginToPay = false;
    private int reTryTimeVal = 30;//轮询时间
    /**
     * Set once the server confirms the subscription; onDestroyView clears it.
     */
    private boolean isPostOk = false;//是否校验成功
    /**
     * onPrepare creates it only while the field is null; toCanCelReTryPay and onError dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Time of the last accepted payment attempt, used by the debounce check.
     */
    private long lastClickTime = 0;
    /**
     * onDestroyView is the only shown caller of the setter, and it clears the flag.
     */
    private boolean isClickPayOk;

    public boolean isClickPayOk() {
        return isClickPayOk;
    }

    public void setClickPayOk(boolean clickPayOk) {
        this.isClickPayOk = clickPayOk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_viptabpager, container, false);
        initView(view);
        // The default SPUtils store flags the giveaway as claimed; onResume repeats this same
        // check.
        if (SPUtils.getInstance().getBoolean("isLingQu", false)) {
            tvLingqu.setEnabled(false);
            tvLingqu.setText("已领取");
        } else {
            tvLingqu.setEnabled(true);
            tvLingqu.setText("点击领取");
        }
        // Hides the top giveaway banner once more than a day has passed since the claim; see
        // isHide.
        if(isHide()){
            rl_topfuli.setVisibility(View.GONE);
        }else {
            rl_topfuli.setVisibility(View.VISIBLE);
        }
        // Registering the same subscriber twice makes EventBus throw, so the guard protects
        // against onCreateView running again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fills the header from stored state first, so something shows before the server answers.
        toLoginSuccess();

        // Only a logged-in user has a token the purchase check can use.
        if (ViewUtils.isLogin()) {
            //已经登陆,则校验是否购买成功
            toCheckVipStatus(ViewUtils.TakenPostSignNoPayCallBack);
        }



        return view;
    }


    private void initView(View view) {
        rlNian = view.findViewById(R.id.rl_nian);
        rlJidu = view.findViewById(R.id.rl_jidu);
        rlYue = view.findViewById(R.id.rl_yue);
        rlWeixin = view.findViewById(R.id.rl_weixin);
        rlAlipay = view.findViewById(R.id.rl_alipay);
        rl_topfuli = view.findViewById(R.id.rl_topfuli);
        tvOnlinekefu = view.findViewById(R.id.tv_onlinekefu);
        tvName = view.findViewById(R.id.tv_name);
        tvVipdiscribe = view.findViewById(R.id.tv_vipdiscribe);
        tvViplogin = view.findViewById(R.id.tv_viplogin);
        tv_viploginout = view.findViewById(R.id.tv_viploginout);
        tvLingqu = view.findViewById(R.id.tv_lingqu);
        tvQuerengoumai = view.findViewById(R.id.tv_querengoumai);
        tvDingyueshuoming = view.findViewById(R.id.tv_dingyueshuoming);
        tv_yearprice = view.findViewById(R.id.tv_yearprice);
        tv_yijiduprice = view.findViewById(R.id.tv_yijiduprice);
        tv_yigeyueprice = view.findViewById(R.id.tv_yigeyueprice);
        // setFlags replaces every paint flag, so anti-aliasing is added back next to
        // strike-through for the three list prices.
        tv_yearprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_yijiduprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_yigeyueprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        ivWeixin = view.findViewById(R.id.iv_weixin);
        ivImg = view.findViewById(R.id.iv_img);
        ivAlipay = view.findViewById(R.id.iv_alipay);
        ll_pictop = view.findViewById(R.id.ll_pictop);
        ll_dingyueshuoming = view.findViewById(R.id.ll_dingyueshuoming);
        rlNian.setOnClickListener(this);
        rlJidu.setOnClickListener(this);
        rlYue.setOnClickListener(this);
        tvOnlinekefu.setOnClickListener(this);
        tvViplogin.setOnClickListener(this);
        tv_viploginout.setOnClickListener(this);
        tvQuerengoumai.setOnClickListener(this);
        tvLingqu.setOnClickListener(this);
        rlWeixin.setOnClickListener(this);
        rlAlipay.setOnClickListener(this);
        ll_dingyueshuoming.setOnClickListener(this);
        // Default choice: the year plan with WeChat, kept in step with subType's initial value and
        // payType = 1.
        rlNian.setSelected(true);
        ivWeixin.setSelected(true);
        ivAlipay.setSelected(false);
        payType = 1;
        rlWeixin.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the check to ViewUtils.toGetTakenImpl, which calls back onPrepare, then onSuccess,
     * onFaild or onError. postSignType is passed through untouched; every caller here passes
     * TakenPostSignNoPayCallBack.
     */
    private void toCheckVipStatus(long postSignType) {
        ViewUtils.toGetTakenImpl(getActivity(), new ViewUtils.GetTakenImplLisener() {
            @Override
            public void onPrepare() {
                // The progress dialog is created at most once, because the field is never set back
                // to null.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), null, "正在查询购买状态，请稍等......");
                }
            }

            @Override
            public void onSuccess(String msg) {
                //后台签单成功
                Log.i(TAG, "toCheckVipStatus onSuccess");
                ToastUtils.showLong("您已成功订阅VIP服务！");
                //订阅成功，关闭轮询
                isPostOk = true;
                // Redraws the header so the new subscription state shows at once.
                toLoginSuccess();
                // Stops polling and dismisses the progress dialog.
                toCanCelReTryPay(1);
                EventBus.getDefault().post(new MessageEvent("closeID"));
            }

            @Override
            public void onFaild(String msg) {
                //后台签单失败
                Log.i(TAG, "toCheckVipStatus onFaild");
                //订阅失败，关闭轮询
                toCanCelReTryPay(-1);
                // Failure posts "openID"; the success paths post "closeID".
                EventBus.getDefault().post(new MessageEvent("openID"));
            }

            @Override
            public void onError() {
                // onError only dismisses the dialog; mdDisposable is not disposed here.
                Log.i(TAG, "toCheckVipStatus onError");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, postSignType);
    }

    /**
     * Switches the host's tab bar to the see tab. The cast assumes the host is MainActivity; a
     * null host skips the switch.
     */
    private void showTabKanKan() {
        if (activity == null) {
            activity = (MainActivity) getActivity();
        }
        if (activity != null) {
            activity.mTabbar.showabIndex(Constants.TAB_SEE_POS);
        }
    }

    /**
     * 取消轮询请求
     */
    private void toCanCelReTryPay(int statusCode) {
        // Both steps are null-checked, so this can run before any polling or dialog exists, as it
        // does from onDestroyView.
        Log.i(TAG, "toCanCelReTryPay");
        if (mdDisposable != null) {
            mdDisposable.dispose();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * True only when a claim time is stored and more than 86,400,000 ms have passed since it. For
     * example, a claim 25 hours ago gives true, a claim 2 hours ago gives false, and no stored
     * time (0) gives false.
     */
    private boolean isHide(){
        if (SPUtils.getInstance().getLong("currentTime",0)>0){
            if (System.currentTimeMillis() - SPUtils.getInstance().getLong("currentTime",0)>24*60*60*1000){
                return true;
            }

        }
        return false;
    }

    /**
     * Builds the subscription line and the account header from PayCommonConfig and the "user_info"
     * store. A valid product wins; next comes the isR flag, then a stored expiry, then login
     * state.
     */
    private void toLoginSuccess() {
        String loginPlatform = SPUtils.getInstance("user_info").getString("loginPlatform", "");
        // While the product is valid, the line shows the deadline from PayCommonConfig, and
        // "closeID" is posted.
        if (PayCommonConfig.sharedCommonConfig.getProductIsValid(getActivity())) {
            tvVipdiscribe.setVisibility(View.VISIBLE);
            tvVipdiscribe.setText("订阅截至时间:" + PayCommonConfig.sharedCommonConfig.getDeadTime(getActivity()));
            EventBus.getDefault().post(new MessageEvent("closeID"));
        } else {
            String timeExpire = SPUtils.getInstance("user_info").getString("timeExpire");
            // With isR set, "closeID" is posted and the first ten characters of timeExpire are
            // shown. This happens only when the string is longer than ten characters; shorter
            // values leave the line unchanged.
            if (SPUtils.getInstance("user_info").getBoolean("isR", false)) {
                EventBus.getDefault().post(new MessageEvent("closeID"));
                if (!android.text.TextUtils.isEmpty(timeExpire) && timeExpire.length() > 10) {
                    String expireDate = timeExpire.substring(0, 10);
                    // The sentinel date compared here is shown as a permanent subscription instead
                    // of a date.
                    if (expireDate.equals("2099-01-01")) {
                        tvVipdiscribe.setVisibility(View.VISIBLE);
                        tvVipdiscribe.setText("订阅有效期：永久");
                    } else {
                        tvVipdiscribe.setVisibility(View.VISIBLE);
                        tvVipdiscribe.setText(String.format("订阅有效期：%s", expireDate));
                        LogUtils.e("订约时间展示" + expireDate);
                    }
                }

            } else {
                // Without isR but with a stored expiry, the "expired" text is written only when
                // the "overdue" flag is false.
                if (!android.text.TextUtils.isEmpty(timeExpire)) {
                    boolean isOverdue = SPUtils.getInstance("user_info").getBoolean("overdue", false);
                    if (!isOverdue) {
                        String expireDate = timeExpire.substring(0, 10);
                        tvVipdiscribe.setText(String.format("订阅有效期：%s(已过期)", expireDate));
                    }
                } else {
                    // With no expiry stored, a logged-in user's line is hidden and a logged-out
                    // user sees a prompt to log in.
                    if (ViewUtils.isLogin()) {
                        tvVipdiscribe.setVisibility(View.GONE);
                    } else {
                        tvVipdiscribe.setText("登录后可查看会员到期时间");
                    }
                }
            }

        }
        // The header follows "isLogin" in "user_info", which can differ from ViewUtils.isLogin()
        // used elsewhere in this class.
        if (SPUtils.getInstance("user_info").getBoolean("isLogin", false)) {
            Glide.with(getActivity()).load(R.mipmap.ic_icon).into(ivImg);
            tvViplogin.setVisibility(View.GONE);
            tv_viploginout.setVisibility(View.VISIBLE);
            String mobile = SPUtils.getInstance("user_info").getString("mobile", "");
            // WX, WB and QQ logins show nickName_openId. ALI shows only openId. Any other platform
            // leaves tvName's current text as it is.
            if (loginPlatform.equals("WX")) {
                String nickName = SPUtils.getInstance("user_info").getString("nickName", "");
                String openId = SPUtils.getInstance("user_info").getString("openId", "");
                tvName.setText(nickName + "_" + openId);
            } else if (loginPlatform.equals("WB")) {
                String nickName = SPUtils.getInstance("user_info").getString("nickName", "");
                String openId = SPUtils.getInstance("user_info").getString("openId", "");
                tvName.setText(nickName + "_" + openId);
            } else if (loginPlatform.equals("QQ")) {
                String nickName = SPUtils.getInstance("user_info").getString("nickName", "");
                String openId = SPUtils.getInstance("user_info").getString("openId", "");
                tvName.setText(nickName + "_" + openId);
            } else if (loginPlatform.equals("ALI")) {
                String openId = SPUtils.getInstance("user_info").getString("openId", "");
                tvName.setText(openId + "");
            } else {
                String openId = SPUtils.getInstance("user_info").getString("mobile", "");
            }

        } else {
            tvViplogin.setVisibility(View.VISIBLE);
            tv_viploginout.setVisibility(View.GONE);
            tvName.setText("亲，还未登录哟");
        }
    }


    @Override
    public void onClick(View v) {
        // Plan clicks set subType, and method clicks set payType. Neither starts a payment; only
        // tv_querengoumai and buy() do.
        switch (v.getId()) {
            case R.id.rl_nian:
                setCheckedView(v);
                subType = "oneYear";
                break;
            case R.id.rl_jidu:
                setCheckedView(v);
                subType = "threeMonth";
                break;
            case R.id.rl_yue:
                setCheckedView(v);
                subType = "oneMonth";
                break;
            case R.id.ll_dingyueshuoming:
                Intent intent=new Intent(getActivity(),BuyingActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_weixin:
                ivWeixin.setSelected(true);
                ivAlipay.setSelected(false);
                payType = 1;
                break;
            case R.id.rl_alipay:
                ivWeixin.setSelected(false);
                ivAlipay.setSelected(true);
                payType = 0;
                break;
            // Stores the claim time, which starts the 24-hour countdown checked by isHide.
            case R.id.tv_lingqu:
                tvLingqu.setEnabled(false);
                tvLingqu.setText("已领取");
                SPUtils.getInstance().put("isLingQu", true);
                SPUtils.getInstance().put("currentTime",System.currentTimeMillis());
                break;
            case R.id.tv_viplogin:
                OtherLoginManager.getInstance().showLoginDialog(getActivity());
                // With isPay false, the login-completion event shows the status dialog instead of
                // starting a payment.
                isPay = false;
                break;
            case R.id.tv_viploginout:
                if (ViewUtils.isLogin()) {
                    ViewUtils.toLogout();
                    ToastUtils.showShort("您已退出登录！");
                } else {
                    ToastUtils.showShort("您还未登录！");
                }
                // Calls onResume directly to rerun its refresh, so the header changes right after
                // logging out.
                onResume();
                break;
            case R.id.tv_onlinekefu:
                RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(getActivity(), false, new RemoteCommonConfigUtil.RemoteCommonConfigCallback() {
                    @Override
                    public void onSure() {
                        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.tv_querengoumai:
                // Clears the callback flag and records login state before the debounce. A dropped
                // rapid tap still resets these values and maybeVip, but it does not set isPay.
                isPayCallback = false;
                if (ViewUtils.isLogin()) {
                    isLoginToPay = false;//如果已经登录，点击支付按钮，则无需再跳到登录页
                } else {
                    isLoginToPay = true;
                }
                SPUtils.getInstance("user_info").put("maybeVip", false);

                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // isPay is set to true even when offline, so a later login event will still try to
                // pay.
                if (NetWorkUtils.isNetWorkAvailable()) {
                    if (payType == 0) {
                        PayCommonConfig.sharedCommonConfig.alipay(subType, getActivity(), payCallBack);
                    } else {
                        PayCommonConfig.sharedCommonConfig.weChatPay(subType, getActivity());
                    }
                } else {
                    ToastUtils.showShort("当前无网络连接，请先连接网络");
                }
                isPay = true;
                break;
        }
    }

    /**
     * Receives login completion, where msg is the platform name. It refreshes the header, then
     * either resumes payment or shows the status dialog, depending on isPay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(String msg) {
        toLoginSuccess();
        if (isPay) {
            toLoginPay(msg);
        } else {
            OtherLoginManager.getInstance().toShowStatusDialog(getActivity());
        }
    }

    /**
     * Pays with PayCommonConfig.subPayType rather than this fragment's subType. "ALI" selects
     * Alipay, and any other platform selects WeChat.
     */
    private void toLoginPay(String platForm) {
        if (platForm.equals("ALI")) {
            PayCommonConfig.sharedCommonConfig.alipay(PayCommonConfig.subPayType, getActivity(), payCallBack);
        } else {
            PayCommonConfig.sharedCommonConfig.weChatPay(PayCommonConfig.subPayType, getActivity());
        }
    }

    /**
     * Handles Alipay results. A success also syncs the token, saves temporary VIP info and checks
     * status with the server, but only when "isLogin" is set; otherwise it just shows a toast.
     */
    private PayCallBack payCallBack = new PayCallBack() {
        @Override
        public void paySuccess() {
            if (SPUtils.getInstance("user_info").getBoolean("isLogin", false)) {
                // The token job runs immediately, ahead of the server status check below.
                TokenSyncJob.runTokenJobImmediately();
                LocalDataUtil.sharedLocalUtil.showDialog(getActivity(), getString(R.string.dialog9));
                TempPayHandleUtil.saveTempVipInfo(PayCommonConfig.subPayType);
                toLoginSuccess();
                toCheckVipStatus(ViewUtils.TakenPostSignNoPayCallBack);
                EventBus.getDefault().post(new MessageEvent("closeID"));
            } else {
                ToastUtils.showShort("您已成功订阅VIP服务！");
            }
            isPayCallback = true;
            Log.i(TAG, "Ali paySuccess");
        }

        @Override
        public void payFailure(String msg) {
            Log.i(TAG, "Ali payFailure");
            // Both outcomes set isPayCallback, marking that the payment round has finished.
            isPayCallback = true;
            ToastUtils.showShort("订阅VIP服务失败！");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (SPUtils.getInstance().getBoolean("isLingQu", false)) {
            tvLingqu.setEnabled(false);
            tvLingqu.setText("已领取");
        } else {
            tvLingqu.setEnabled(true);
            tvLingqu.setText("点击领取");
        }
        if(isHide()){
            rl_topfuli.setVisibility(View.GONE);
        }else {
            rl_topfuli.setVisibility(View.VISIBLE);
        }
        toLoginSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(WxPayEvent wxPayEvent) {
        switch (wxPayEvent.getWxResultCode()) {
            case 0:
                TempPayHandleUtil.saveTempVipInfo(PayCommonConfig.subPayType);
                Log.i(TAG, "WX paySuccess");
                isPayCallback = true;
                toCheckVipStatus(ViewUtils.TakenPostSignNoPayCallBack);
                break;
            case -1:
                isPayCallback = true;
                ToastUtils.showShort("支付错误！");
                Log.i(TAG, "WX payError");
                break;
            case -2:
                isPayCallback = true;
                ToastUtils.showShort("用户取消支付！");
                Log.i(TAG, "WX payCancel");
                break;
        }
    }


    /**
     * Clears all three plan rows, then selects v, so only one plan is ever highlighted.
     */
    private void setCheckedView(View v) {
        rlNian.setSelected(false);
        rlJidu.setSelected(false);
        rlYue.setSelected(false);
        v.setSelected(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoginToPay = false;
        isPay = false;
        isPayCallback = false;
        isPostOk = false;
        reTryTimeVal = 30;
        toCanCelReTryPay(0);
        setClickPayOk(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(TextUtils.isEmpty(event.getMessage())){
            return;
        }
        if("auto_buy_one_year".equals(event.getMessage())){
            tvLingqu.setEnabled(false);
            tvLingqu.setText("已领取");
            SPUtils.getInstance().put("isLingQu", true);
            SPUtils.getInstance().put("currentTime",System.currentTimeMillis());
            buy();
        }
    }

    /**
     * Same steps as the tv_querengoumai branch of onClick, including the shared debounce and
     * setting isPay to true afterwards, for purchases started by an event.
     */
    private void buy() {
        isPayCallback = false;
        if (ViewUtils.isLogin()) {
            isLoginToPay = false;//如果已经登录，点击支付按钮，则无需再跳到登录页
        } else {
            isLoginToPay = true;
        }
        SPUtils.getInstance("user_info").put("maybeVip", false);

        if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (NetWorkUtils.isNetWorkAvailable()) {
            if (payType == 0) {
                PayCommonConfig.sharedCommonConfig.alipay(subType, getActivity(), payCallBack);
            } else {
                PayCommonConfig.sharedCommonConfig.weChatPay(subType, getActivity());
            }
        } else {
            ToastUtils.showShort("当前无网络连接，请先连接网络");
        }
        isPay = true;
    }

}
