/*
 * Retrofit endpoints of the pay library: sign-in and WeChat orders on the account server, plus an
 * Alipay gateway call and the Weibo user lookup. Every path is relative, so each one resolves
 * against the base URL given to HttpManager.getApiService.
 */
package com.cysano.paycommon.net;

import com.cysano.paycommon.bean.AliUserinfoBean;
import com.cysano.paycommon.bean.LoginBean;
import com.cysano.paycommon.bean.WbLoginInfoBean;
import com.cysano.paycommon.bean.WxOrderBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    /** Signs in a third-party account on the account server. */
    @POST("api/user/login")
    Observable<LoginBean> toLogin(@Body RequestBody body);

    /** Asks the pay server for a WeChat order. */
    @POST("api/pay/wxOrder")
    Observable<WxOrderBean> toWxOrder(@Body RequestBody body);

    @POST("gateway.do")
    Observable<AliUserinfoBean> toAliUserinfo(@Body RequestBody body);

    @GET("2/users/show.json")
    Observable<WbLoginInfoBean> toWbUserInfo(@Query("access_token") String accessToken, @Query("uid") String uid);
}
