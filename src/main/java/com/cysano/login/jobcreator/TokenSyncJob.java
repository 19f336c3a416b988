/*
 * Runs one status check with the account server as a JobManager job. runTokenJobImmediately
 * registers a creator for the job tag once per process, then schedules a start-now request.
 * onRunJob then makes a blocking Retrofit call and stores the answer through ViewUtils.saveTaken,
 * the same store the screen path writes.
 */
package com.cysano.login.jobcreator;

import android.support.annotation.NonNull;

import com.blankj.utilcode.util.Utils;
import com.cysano.httputil.BaseUtil;
import com.cysano.httputil.HttpManager;
import com.cysano.login.Api;
import com.cysano.login.utils.ViewUtils;
import com.cysano.paycommon.bean.LoginBean;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import retrofit2.Response;

/**
 * A background status check with the account server after a payment, so the stored VIP state
 * follows the server even when the screen is gone.
 */
public class TokenSyncJob extends Job {

    public static final String TAG = "token_sync_job";

    /**
     * Read and set under the class lock, so the creator is added to JobManager at most once per
     * process.
     */
    private static boolean creatorAdded;

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        try {
            Response<LoginBean> response = HttpManager.getInstance().getApiService(Api.class, BaseUtil.baseUrl)
                    .toGetTakenSync(ViewUtils.takenBody(ViewUtils.TakenPostSignNoPayCallBack)).execute();
            LoginBean bean = response.body();
            // A missing body (Retrofit gives null for a non-2xx response), a server refusal or
            // absent data is a final failure and is not retried.
            if (bean == null || !bean.isSucc() || bean.getData() == null) {
                return Result.FAILURE;
            }
            ViewUtils.saveTaken(bean);
            return Result.SUCCESS;
        } catch (Exception e) {
            // Network and other exceptions ask JobManager to run the job again, unlike a refused
            // answer.
            return Result.RESCHEDULE;
        }
    }

    public static void runTokenJobImmediately() {
        synchronized (TokenSyncJob.class) {
            if (!creatorAdded) {
                JobManager.create(Utils.getApp()).addJobCreator(new JobCreator() {
                    @Override
                    public Job create(@NonNull String tag) {
                        return TAG.equals(tag) ? new TokenSyncJob() : null;
                    }
                });
                creatorAdded = true;
            }
        }
        new JobRequest.Builder(TAG).startNow().build().schedule();
    }
}
