/*
 * Dialog screen that walks the user through binding a phone number. The send-code button requests
 * a verification code and is locked for sixty seconds before it can be used again. On submit, the
 * dialog chains a code check, phone registration, a token fetch and an account sync, each step
 * starting in the success callback of the one before, and it dismisses only when the sync
 * succeeds. All requests go through one BindPhoneBusiness tied to this fragment's lifecycle. Most
 * failures toast the message and unlock the send-code button by calling the timer's onFinish and
 * then cancelling it. The three edit fields only change the submit button's background, and real
 * validation happens on click.
 */
package com.cysano.login.utils;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.cysano.login.R;
import com.cysano.login.activity.BaseFragment;
import com.cysano.login.bean.GetCodeBean;
import com.cysano.login.bean.RegisterBean;
import com.cysano.login.bean.SignCodeBean;

/**
 * 手机号绑定
 */
public class BindPhoneDialog extends BaseFragment {

    private String vsCode;
    private BindPhoneBusiness bindPhoneBusiness;
    private EditText bind_phone_ed, bind_phone_verification_ed, bind_phone_pass_ed;
    private TextView bind_phone_verification_tv, bind_phone_submit_tv;
    private ImageView ivEye;
    /**
     * Flag passed to ViewUtils.showPsw and inverted after each tap; it starts true.
     */
    private boolean showPassword = true;
    /**
     * Resend lock: sixty seconds in one-second ticks, keeping the send-code button disabled and
     * showing the remaining seconds until onFinish restores it.
     */
    private CountDownTimer requestTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The cast binds before the division, so the long becomes an int and is then divided
            // by 1000 as an integer; for example, 59800 ms shows 59 seconds.
            bind_phone_verification_tv.setText("重新获取" + (int) millisUntilFinished / 1000 + "秒");
            bind_phone_verification_tv.setClickable(false);
            bind_phone_verification_tv.setEnabled(false);
            bind_phone_verification_tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_dceaff));
        }

        @Override
        public void onFinish() {
            bind_phone_verification_tv.setText("获取验证码");
            bind_phone_verification_tv.setClickable(true);
            bind_phone_verification_tv.setEnabled(true);
            bind_phone_verification_tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_alion));
        }
    };

    /**
     * The arguments bundle is left empty; nothing is read from it in this class.
     */
    public static BindPhoneDialog newInstance() {
        Bundle args = new Bundle();
        BindPhoneDialog fragment = new BindPhoneDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Width is 85% of the screen width, so 1080 px gives 918, and height wraps the content;
        // clearing the window background leaves only what the layout draws.
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);// 大小
        getDialog().getWindow().setBackgroundDrawable(null);

        //动画
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.animate_dialog);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.bind_phone_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches cannot close the dialog; dismiss is called only after
        // the account sync succeeds.
        setCancelable(false);
        // Uses the fragment's lifecycle, so responses are dropped while the dialog is not resumed,
        // and requests are disposed when the fragment is destroyed.
        bindPhoneBusiness = new BindPhoneBusiness(this.getLifecycle());
        bind_phone_ed = view.findViewById(R.id.bind_phone_ed);
        bind_phone_verification_ed = view.findViewById(R.id.bind_phone_verification_ed);
        bind_phone_pass_ed = view.findViewById(R.id.bind_phone_pass_ed);
        bind_phone_verification_tv = view.findViewById(R.id.bind_phone_verification_tv);
        bind_phone_submit_tv = view.findViewById(R.id.bind_phone_submit_tv);
        ivEye = view.findViewById(R.id.iv_eye);
        // Each of the three watchers re-runs inputComplete after every edit, so the button's look
        // tracks whether all fields are filled.
        bind_phone_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputComplete();
            }
        });
        bind_phone_verification_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputComplete();
            }
        });
        bind_phone_pass_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputComplete();
            }
        });
        // The chain starts only when notInput passes: a valid phone plus a non-empty code and
        // password.
        bind_phone_submit_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                if (notInput())
                    bindRegister();
            }
        });
        bind_phone_verification_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput()) {
                    // The timer starts before the request so the button locks at once; if the
                    // request fails, it is unlocked again.
                    requestTimer.start();
                    bindPhoneBusiness.bindVsCode(bind_phone_ed.getText().toString(), new BindPhoneBusiness.OnCallback<GetCodeBean>() {
                        @Override
                        public void onSuccesss(GetCodeBean getCodeBean) {
                            ToastUtils.showShort(mContext.getString(R.string.dialog2));
                            vsCode = getCodeBean.getData();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.showShort(msg);
                            // Calling onFinish by hand restores the button at once, and cancel
                            // stops the remaining ticks, which would otherwise lock it again.
                            requestTimer.onFinish();
                            requestTimer.cancel();
                        }
                    });
                }
            }
        });
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击图片切换输入框明文密文
                toPswShow();
            }
        });
    }

    //点击图片切换输入框明文密文
    private void toPswShow() {
        // Both branches do the same thing: pass the current flag to showPsw, then invert it.
        if (showPassword) {
            ViewUtils.showPsw(getActivity(), bind_phone_pass_ed, ivEye, showPassword);
            showPassword = !showPassword;
        } else {
            ViewUtils.showPsw(getActivity(), bind_phone_pass_ed, ivEye, showPassword);
            showPassword = !showPassword;
        }
    }

    /**
     * First submit step: the server checks the phone and code, and registration starts only when
     * that check succeeds.
     */
    private void bindRegister() {
        bindPhoneBusiness.bindSingCode(bind_phone_ed.getText().toString(), bind_phone_verification_ed.getText().toString(), new BindPhoneBusiness.OnCallback<SignCodeBean>() {
            @Override
            public void onSuccesss(SignCodeBean signCodeBean) {
                registerPhone();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
                requestTimer.onFinish();
                requestTimer.cancel();
            }
        });
    }

    private void registerPhone() {
        // Sends the phone with the password field's text to register the number.
        bindPhoneBusiness.bindRegister(bind_phone_ed.getText().toString(), bind_phone_pass_ed.getText().toString(), new BindPhoneBusiness.OnCallback<RegisterBean>() {
            @Override
            public void onSuccesss(RegisterBean signCodeBean) {
                //绑定手机后，获取用户是否同步了数据
                bindsy();

            }

            @Override
            public void onError(int code, String msg) {
                // The server's already-registered message is treated like success, and the chain
                // continues to the sync; any other error is shown as a toast.
                if ("该用户名已经注册过了!".equals(msg)) {
                    bindsy();
                } else {
                    ToastUtils.showShort(msg);
                }
                requestTimer.onFinish();
                requestTimer.cancel();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks, so onTick no longer updates the button after the fragment is
        // destroyed.
        requestTimer.cancel();
    }

    /**
     * 绑定手机后，获取用户是否同步了数据
     */
    private void bindsy() {
        // Fetches a token through ViewUtils first and then syncs; token failures only show a toast
        // and leave the resend timer running.
        ViewUtils.toGetTakenImpl(mContext, new ViewUtils.GetTakenImplLisener() {
            @Override
            public void onSuccess(String accessToken) {
                bindPhoneBusiness.bindSynchronization(bind_phone_ed.getText().toString(), new BindPhoneBusiness.OnCallback() {
                    @Override
                    public void onSuccesss(Object bean) {
                        ToastUtils.showShort("您已绑定手机号，推荐使用手机号！");
                        // The only place this non-cancellable dialog closes itself.
                        dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                        requestTimer.onFinish();
                        requestTimer.cancel();
                    }
                });
            }

            @Override
            public void onFaild(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onError() {
                ToastUtils.showShort("网络错误");
            }

            @Override
            public void onPrepare() {

            }
        }, ViewUtils.TakenPostSignSync);
    }

    /**
     * 校验手机格式
     */
    private boolean phoneInput() {
        // An empty field gives one toast and a malformed number another; only a non-empty number
        // that passes RegexUtils.isMobileSimple returns true.
        if (TextUtils.isEmpty(bind_phone_ed.getText().toString())) {
            ToastUtils.showShort("请输入手机号");
            return false;
        } else if (!TextUtils.isEmpty(bind_phone_ed.getText().toString())) {
            if (!RegexUtils.isMobileSimple(bind_phone_ed.getText().toString())) {
                ToastUtils.showShort(getActivity().getResources().getString(R.string.toast1));
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 提交验证
     */
    private boolean notInput() {
        // Checks run in field order and stop at the first failure, so each click shows at most one
        // toast.
        if (!phoneInput()) {
            return false;
        }
        if (TextUtils.isEmpty(bind_phone_verification_ed.getText().toString())) {
            ToastUtils.showShort("请输入验证码");
            return false;
        }
        if (TextUtils.isEmpty(bind_phone_pass_ed.getText().toString())) {
            ToastUtils.showShort("请输入新密码");
            return false;
        }
        return true;
    }

    private void inputComplete() {
        // Checks only that the fields are non-empty, not that the phone is valid, and it changes
        // the background without changing clickability.
        if (!TextUtils.isEmpty(bind_phone_ed.getText().toString()) &&
                !TextUtils.isEmpty(bind_phone_verification_ed.getText().toString()) &&
                !TextUtils.isEmpty(bind_phone_pass_ed.getText().toString())) {
            bind_phone_submit_tv.setBackgroundResource(R.drawable.bg_bing_submit_ok);
        } else {
            bind_phone_submit_tv.setBackgroundResource(R.drawable.bg_bing_submit);
        }
    }
}
