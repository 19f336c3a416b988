package com.cysano.login;

import com.cysano.paycommon.bean.LoginBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Api {

    /** The signed-in user's VIP status and a fresh token from the account server. */
    @POST("api/user/getTaken")
    Observable<LoginBean> toGetTaken(@Body RequestBody body);

    /** The same, called in a background job. */
    @POST("api/user/getTaken")
    Call<LoginBean> toGetTakenSync(@Body RequestBody body);
}
