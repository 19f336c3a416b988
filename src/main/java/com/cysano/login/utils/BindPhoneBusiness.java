/*
 * Sends the four signed JSON requests of the phone-binding flow: request a code, submit the code,
 * register the phone with a password, and sync the account. Each method makes a fresh nonce and
 * timestamp, signs only those two with the common key, and merges them into a body map with the
 * other fields. The request goes through the shared HTTP service on an IO thread, and results
 * arrive on the main thread. Every subscription goes into one CompositeDisposable, which is
 * disposed when the observed Lifecycle reaches ON_DESTROY, and callbacks reach the caller only
 * while that lifecycle is at least RESUMED.
 */
package com.cysano.login.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cysano.httputil.BaseUtil;
import com.cysano.httputil.HttpManager;
import com.cysano.login.Api;
import com.cysano.login.bean.BindPhoneBean;
import com.cysano.login.bean.GetCodeBean;
import com.cysano.login.bean.RegisterBean;
import com.cysano.login.bean.SignCodeBean;
import com.cysano.paycommon.PayCommonConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 手机号绑定业务处理类
 */
public class BindPhoneBusiness implements LifecycleObserver {

    /**
     * Owner lifecycle; its current state gates every callback, and its destroy event ends all
     * pending requests.
     */
    private Lifecycle mLifecycle;
    /**
     * Holds the observer of each in-flight request; once it is disposed in onDestroy, RxJava
     * disposes any observer added later right away, so late calls never deliver.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BindPhoneBusiness(Lifecycle lifecycle) {
        this.mLifecycle = lifecycle;
        // Registering here is what makes onDestroy run automatically; without it the pending
        // requests would never be cancelled.
        mLifecycle.addObserver(this);
    }

    /**
     * 此接口用于获取绑定手机的验证码
     */
    public void bindVsCode(String phone, OnCallback onCallback) {
        //1.随机字符串
        String noncestr = BaseUtil.genNonceStr();
        //2.时间戳(s)
        long timestamp = BaseUtil.genTimeStamp();
        // The timestamp goes into both the signed map and the body as the same string, so the
        // server sees exactly the value that was signed.
        String timestamp2 = timestamp + "";

        // TreeMap keeps the keys sorted, giving createSign a stable order; only the nonce and
        // timestamp are signed, while the phone and package name travel unsigned.
        SortedMap<Object, Object> params = new TreeMap<>();
        params.put("noncestr", noncestr);
        params.put("timestamp", timestamp2);
        //3.生成签名
        String sign = BaseUtil.createSign(PayCommonConfig.KEY, params);

        Map<String, String> mapP = new HashMap<>();
        mapP.put("mobile", phone);
        mapP.put("packageName", AppUtils.getAppPackageName());// 获取包名
        mapP.put("noncestr", noncestr);
        mapP.put("timestamp", timestamp2);
        mapP.put("sign", sign);// 签名

        // Outcome mapping shared by all four methods: a response with isSucc false goes to onError
        // with code 1 and the server message, and a transport failure goes to onError with code 0
        // and a fixed network-error text.
        DisposableObserver<GetCodeBean> observer = new DisposableObserver<GetCodeBean>() {
            @Override
            public void onNext(GetCodeBean getCodeBean) {
                // Responses that arrive while the owner is paused or stopped are dropped, not
                // queued, so in that case the caller gets no callback at all.
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    if (getCodeBean.isSucc()) {
                        onCallback.onSuccesss(getCodeBean);
                    } else {
                        onCallback.onError(1, getCodeBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    onCallback.onError(0, "网络错误");
                }
            }

            @Override
            public void onComplete() {
            }
        };
        // The body is the JSON of mapP; the call runs on the IO scheduler and the observer runs on
        // the main thread, so callbacks may touch views directly.
        HttpManager.getInstance()
                .getApiService(Api.class, BaseUtil.baseUrl)
                .toGetCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseUtil.mapToJson(mapP)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Tracking the observer lets onDestroy cancel this request if the owner dies before the
        // response arrives.
        if (null != compositeDisposable) {
            compositeDisposable.add(observer);
        }
    }

    /**
     * 提交手机号与验证码
     */
    public void bindSingCode(String phone, String securityCode, OnCallback onCallback) {
        String noncestr = BaseUtil.genNonceStr();
        String timestamp = String.valueOf(BaseUtil.genTimeStamp());
        String packageName = AppUtils.getAppPackageName();
        // Same signing scheme as bindVsCode; the security code is sent beside the phone but is not
        // part of the signature.
        SortedMap<Object, Object> params2 = new TreeMap<Object, Object>();
        params2.put("noncestr", noncestr);
        params2.put("timestamp", timestamp);
        String sign = BaseUtil.createSign(PayCommonConfig.KEY, params2);

        Map<String, String> mapP = new HashMap<>();
        mapP.put("mobile", phone);
        mapP.put("securityCode", securityCode);
        mapP.put("noncestr", noncestr);
        mapP.put("timestamp", timestamp);
        mapP.put("sign", sign);
        mapP.put("packageName", packageName);

        DisposableObserver<SignCodeBean> observer = new DisposableObserver<SignCodeBean>() {
            @Override
            public void onNext(SignCodeBean signCodeBean) {
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    if (signCodeBean.isSucc()) {
                        onCallback.onSuccesss(signCodeBean);
                    } else {
                        onCallback.onError(1, signCodeBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    onCallback.onError(0, "网络错误");
                }
            }

            @Override
            public void onComplete() {

            }
        };
        HttpManager.getInstance()
                .getApiService(Api.class, BaseUtil.baseUrl)
                .toSignCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseUtil.mapToJson(mapP)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        if (null != compositeDisposable) {
            compositeDisposable.add(observer);
        }
    }

    /**
     * 绑定手机
     */
    public void bindRegister(String phone, String psw, OnCallback onCallback) {
        String noncestr = BaseUtil.genNonceStr();
        String timestamp = String.valueOf(BaseUtil.genTimeStamp());
        // A new fifteen-character random string is sent as deviceId on each call, so the value
        // differs between calls rather than staying fixed.
        String randomString = BaseUtil.getRandomString(15);
        SortedMap<Object, Object> params = new TreeMap<Object, Object>();
        params.put("noncestr", noncestr);
        params.put("timestamp", timestamp);
        String sign = BaseUtil.createSign(PayCommonConfig.KEY, params);
        // The stored expiry is normalized before sending: the permanent marker becomes a fixed
        // far-future timestamp, "0" becomes empty, and any other value is sent unchanged,
        // including a missing one, which reads as empty.
        String deadtime = SPUtils.getInstance("user_info").getString("deadtime", "");
        if (TextUtils.equals(deadtime, "永久")) {
            deadtime = "2099-01-01 00:00:00";
        }
        if (TextUtils.equals(deadtime, "0")) {
            deadtime = "";
        }
        String packageName = AppUtils.getAppPackageName();

        Map<String, String> map = new HashMap<>();

        map.put("noncestr", noncestr);
        map.put("timestamp", timestamp);
        map.put("sign", sign);
        map.put("deviceId", randomString);
        map.put("mobile", phone);
        map.put("password", psw);
        map.put("packageName", packageName);
        // platformType is taken from the flavor name in the shared common config.
        map.put("platformType", PayCommonConfig.sharedCommonConfig.flavorName);
        map.put("timeExpire", deadtime);

        DisposableObserver<RegisterBean> observer = new DisposableObserver<RegisterBean>() {
            @Override
            public void onNext(RegisterBean registerBean) {
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    if (registerBean.isSucc()) {
                        onCallback.onSuccesss(registerBean);
                    } else {
                        onCallback.onError(1, registerBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    onCallback.onError(0, "网络错误");
                }
            }

            @Override
            public void onComplete() {

            }
        };

        HttpManager.getInstance()
                .getApiService(Api.class, BaseUtil.baseUrl)
                .toRegist(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseUtil.mapToJson(map)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        if (null != compositeDisposable) {
            compositeDisposable.add(observer);
        }
    }

    /**
     * 绑定手机后同步账号信息
     */
    public void bindSynchronization(String phone, OnCallback onCallback) {
        String noncestr = BaseUtil.genNonceStr();
        String timestamp = String.valueOf(BaseUtil.genTimeStamp());
        String packageName = AppUtils.getAppPackageName();

        SortedMap<Object, Object> params = new TreeMap<Object, Object>();
        params.put("noncestr", noncestr);
        params.put("timestamp", timestamp);
        String sign = BaseUtil.createSign(PayCommonConfig.KEY, params);

        Map<String, String> mapP = new HashMap<>();
        mapP.put("mobile", phone);
        mapP.put("noncestr", noncestr);
        mapP.put("timestamp", timestamp);
        mapP.put("sign", sign);// 签名
        mapP.put("packageName", packageName);
        // Sends whatever access token is saved, or empty if none; the dialog calls this only after
        // ViewUtils.toGetTakenImpl reports success.
        mapP.put("accessToken", SPUtils.getInstance("user_info").getString("accessToken", ""));

        DisposableObserver<BindPhoneBean> observer = new DisposableObserver<BindPhoneBean>() {
            @Override
            public void onNext(BindPhoneBean bindPhoneBean) {
                // Unlike the other methods, a successful sync is written to user_info even when
                // the owner is not resumed, so the new token and sync flag are kept even if the
                // callback is dropped.
                if (bindPhoneBean.isSucc()) {
                    SPUtils.getInstance("user_info").put("isSync", bindPhoneBean.getData().isSync());
                    SPUtils.getInstance("user_info").put("accessToken", bindPhoneBean.getData().getAccessToken());
                }
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    if (bindPhoneBean.isSucc()) {
                        onCallback.onSuccesss(bindPhoneBean);

                    } else {
                        onCallback.onError(1, bindPhoneBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (mLifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    onCallback.onError(0, "网络错误");
                }
            }

            @Override
            public void onComplete() {

            }
        };
        HttpManager.getInstance()
                .getApiService(Api.class, BaseUtil.baseUrl)
                .bindSynchronization(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BaseUtil.mapToJson(mapP)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        if (null != compositeDisposable) {
            compositeDisposable.add(observer);
        }
    }

    /**
     * Fires on the owner's destroy; disposing cancels the pending requests so no observer runs
     * against a dead screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        compositeDisposable.dispose();
    }

    /**
     * Caller's result hook: code 1 means the server refused the request with its message, and code
     * 0 means the request itself failed.
     */
    public interface OnCallback<T> {
        void onSuccesss(T bean);

        void onError(int code, String msg);
    }
}
