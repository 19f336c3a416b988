/*
 * Loads a JSON config, checks that it parses and compacts it, then keeps it in SPStaticUtils
 * preferences under REMOTE_CONFIG, with its privacy-policy version and exit-on-disagree flag
 * stored beside it. The remote path fetches the config over HTTP with OkHttp and falls back to a
 * bundled asset only when nothing is stored yet. The local path reads a file path instead. Both
 * paths call initAdSdk when a config is stored for the first time. The ad and third-party lookups
 * parse the stored JSON again, and the privacy dialog decides whether to show from the stored
 * preference flags.
 */
package com.cysano.common.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.cysano.common.ApplicationListener;
import com.cysano.common.CommonConfig;
import com.cysano.common.R;
import com.cysano.common.bean.RemoteConfigBean;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.permission.dialog.PolicyDialog;
import com.cysano.common.permission.dialog.PrivacyPolicyDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class RemoteCommonConfigUtil {


    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private RemoteCommonConfigUtil() {
    }

    /**
     * The JVM initializes RemoteCommonConfigHolder once, on first access, so every call returns
     * the same object and its cached ad fields are shared.
     */
    public static RemoteCommonConfigUtil getInstance() {
        return RemoteCommonConfigHolder.INSTANCE;
    }


    /**
     * Preference keys. The two version keys are read back with getInt with a default of 1, so
     * before any config or agreement both versions compare equal.
     */
    public static final String IS_FIRST_LAUNCHER = "isFirstLauncher";
    public static final String IS_PRIVACY_POLICY_AGREE = "isPrivacyPolicyAgree";
    public static final String IS_PRIVACY_POLICY_UPDATE_AGREE = "isPrivacyPolicyUpdateAgree";
    public static final String LOCAL_PRIVACY_POLICY_VERSION = "localPrivacyPolicyVersion";
    public static final String REMOTE_PRIVACY_POLICY_VERSION = "remotePrivacyPolicyVersion";
    public static final String IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY = "isExitWhenDisagreePrivacyPolicy";

    /**
     * Third-party codes matched against getThirdPartyCode(). REMOTE_CONFIG is both the preference
     * key of the stored JSON and a log tag.
     */
    public static final String THIRD_PARTY_LIPSTICK = "lipstick";
    public static final String THIRD_PARTY_DIY = "diy";
    public static final String REMOTE_CONFIG = "remoteConfig";

    /**
     * Flavor of the fallback ad config chosen by getAllAdConfig when no entry matches the app's
     * market.
     */
    public static final String AD_PLATFORM_OTHER = "other";

    /**
     * Ad type strings compared with AdsBean.getAdType() in getAdConfig.
     */
    public static final String AD_TYPE_LAUNCH = "launch";

    public static final String AD_TYPE_BANNER = "banner";

    public static final String AD_TYPE_NATIVE = "native";

    public static final String AD_TYPE_REWARD = "reward";//奖励
    /**
     * Platform-to-app-id cache. Once built it is never rebuilt, so a config stored later does not
     * change it.
     */
    private Map<String, String> platforms;

    /**
     * Ad config of the selected flavor. getAllAdConfig resets and sets it, and getAdConfig reuses
     * it once it is non-null.
     */
    private RemoteConfigBean.DataBean.AllAdConfigBean targetAdConfigBean;

    /**
     * Last "other" flavor entry seen before a market match. It is kept across calls and is
     * returned when no flavor matches.
     */
    private RemoteConfigBean.DataBean.AllAdConfigBean otherAdConfigBean;

    /**
     * Returns "" when the manager is null, when the asset cannot be read, or when the text read
     * does not parse. Otherwise it returns the compacted JSON. A read error is only logged, so any
     * text read before it is still checked.
     */
    private String getLocalJson(String fileName, AssetManager assetManager) {
        Log.i("adLogger", "getLocalJson");
        if (assetManager == null) {
            Log.e("adLogger", "assetManager is null");
            return "";
        }
        StringBuilder result = new StringBuilder();
        try {
            InputStream is = assetManager.open(fileName);//文件名
            // The asset is decoded as GBK and its lines are appended without separators, so line
            // breaks are lost before validation.
            InputStreamReader isr = new InputStreamReader(is, "GBK");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("adLogger", e.getMessage());
        }
        String str = result.toString();
        if (!isGoodJson(str)) {
            Log.e("adLogger", "本地json格式出错");
            return "";
        }
        return formatJson(result.toString());
    }

    /**
     * onSure follows an agree click, or a non-cancelable call that shows no dialog. onCancel
     * follows a disagree click.
     */
    public interface RemoteCommonConfigCallback {

        void onSure();

        void onCancel();

    }

    /**
     * Reads a config from a filesystem path. A missing file or a read error leaves the text empty,
     * which isGoodJson rejects, so the method returns without touching stored state.
     */
    public void getLocalCommonConfig(ApplicationListener applicationListener, String localConfigFileName) {
        StringBuilder result = new StringBuilder();
        try {
            // 文件存放的位置
            File to = new File(localConfigFileName);
            if (!to.isFile() || !to.exists()) {
                System.out.println("文件不存在!");
            } else {
                FileInputStream fis = new FileInputStream(to);
                InputStreamReader isr = new InputStreamReader(fis, "GBK");
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }
                br.close();
            }
        } catch (Exception e) {
            System.out.println("文件读取错误!");
        }
        String str = result.toString();
        if (!isGoodJson(str)) {
            return;
        }
        str = formatJson(str);
        Log.d(REMOTE_CONFIG, str);
        // This check must come before the put below, otherwise it would always be false and
        // initAdSdk would never run.
        boolean firstConfig = StringUtils.isEmpty(SPStaticUtils.getString(REMOTE_CONFIG));
        SPStaticUtils.put(REMOTE_CONFIG, str);
        // The parsed bean must have non-null getData() and getPrivacyPolicyConfig(), because the
        // chained getters below assume both.
        RemoteConfigBean remoteConfigBean = new Gson().fromJson(str, RemoteConfigBean.class);
        SPStaticUtils.put(REMOTE_PRIVACY_POLICY_VERSION, remoteConfigBean.getData().getPrivacyPolicyConfig().getPolicyCode());
        SPStaticUtils.put(IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, remoteConfigBean.getData().getPrivacyPolicyConfig().isIsExitWhenDisagreePrivacyPolicy());
        if (firstConfig) {
            Log.e(REMOTE_CONFIG, "delay-initsdk");
            if (applicationListener != null) {
                applicationListener.initAdSdk();
            }
        }
    }

    /**
     * Returns at once. The GET request is enqueued, and the callbacks below run later on OkHttp's
     * threads.
     */
    public void getRemoteCommonConfig(ApplicationListener applicationListener, String remoteConfigUrl, AssetManager assetManager, String localConfigFileName) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().get().url(remoteConfigUrl).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                Log.e("adLogger", "cannot get config from server");

                // The asset fallback runs only when nothing is stored, so a config fetched earlier
                // is kept through network failures. Since nothing was stored, initAdSdk here is a
                // first-time call.
                if (TextUtils.isEmpty(SPStaticUtils.getString(REMOTE_CONFIG))) {
                    String str = getLocalJson(localConfigFileName, assetManager);
                    if (TextUtils.isEmpty(str)) {
                        Log.e("adLogger", "获取本地json为空");
                        return;
                    }
                    SPStaticUtils.put(REMOTE_CONFIG, str);
                    RemoteConfigBean remoteConfigBean = new Gson().fromJson(str, RemoteConfigBean.class);
                    SPStaticUtils.put(REMOTE_PRIVACY_POLICY_VERSION, remoteConfigBean.getData().getPrivacyPolicyConfig().getPolicyCode());
                    SPStaticUtils.put(IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, remoteConfigBean.getData().getPrivacyPolicyConfig().isIsExitWhenDisagreePrivacyPolicy());
                    if (applicationListener != null) {
                        applicationListener.initAdSdk();
                    }
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // The body is read and parsed on a separately started thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String str = response.body().string();
                            // An error status, or a body that is not JSON, leaves the stored
                            // config untouched and skips initAdSdk.
                            if (!response.isSuccessful() || !isGoodJson(str)) {
                                return;
                            }
                            str = formatJson(str);
                            Log.d("adLogger", str);
                            // This flag is taken before the put, so initAdSdk runs only when this
                            // response is the first config ever stored.
                            boolean firstConfig = StringUtils.isEmpty(SPStaticUtils.getString(REMOTE_CONFIG));
                            // The JSON is stored before it is parsed into the bean. If the parse
                            // or the getters throw, REMOTE_CONFIG is already updated but the two
                            // policy keys keep their old values.
                            SPStaticUtils.put(REMOTE_CONFIG, str);
                            RemoteConfigBean remoteConfigBean = new Gson().fromJson(str, RemoteConfigBean.class);
                            SPStaticUtils.put(REMOTE_PRIVACY_POLICY_VERSION, remoteConfigBean.getData().getPrivacyPolicyConfig().getPolicyCode());
                            SPStaticUtils.put(IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, remoteConfigBean.getData().getPrivacyPolicyConfig().isIsExitWhenDisagreePrivacyPolicy());
                            if (firstConfig) {
                                Log.e(REMOTE_CONFIG, "delay-initsdk");
                                if (applicationListener != null) {
                                    applicationListener.initAdSdk();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Null or empty input gives false. Otherwise the result is whether Gson's JsonParser accepts
     * the text.
     */
    private boolean isGoodJson(String json) {
        if (StringUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every newline and tab is removed, and the spaces between values, but not those inside string
     * values. For example, {"a": "b c"} is stored as {"a":"b c"}. Null or empty input is returned
     * as is.
     */
    private String formatJson(String json) {
        if (!StringUtils.isEmpty(json)) {
            json = json.replace("\n", "");
            json = json.replace("\t", "");
            // Parsing throws on bad input; every caller runs isGoodJson first.
            json = new JsonParser().parse(json).toString();
            return json;
        } else {
            return json;
        }
    }


    /**
     * Decides from stored flags whether to show the policy dialog, wires its four click handlers,
     * then updates first-launch state. A non-cancelable call that shows no dialog gets onSure at
     * once.
     */
    public void showPrivacyPolicyDialog(Activity mContext, boolean cancelable, RemoteCommonConfigCallback remoteCommonConfigCallback) {
        Log.e(REMOTE_CONFIG, "localVersion:" + SPStaticUtils.getInt(LOCAL_PRIVACY_POLICY_VERSION, 1));
        Log.e(REMOTE_CONFIG, "remoteVersion:" + SPStaticUtils.getInt(REMOTE_PRIVACY_POLICY_VERSION, 1));
        boolean isNewUser = SPStaticUtils.getBoolean(IS_FIRST_LAUNCHER, true);
        // Example: remote 3 and local 2 gives true. With nothing stored, both default to 1 and the
        // result is false.
        boolean hasNewVersion = (SPStaticUtils.getInt(REMOTE_PRIVACY_POLICY_VERSION, 1)) > SPStaticUtils.getInt(LOCAL_PRIVACY_POLICY_VERSION, 1);

        boolean isShowWhenAgree = hasNewVersion && !isNewUser;//老用户且有新版本

        // True only when a stored config set the exit flag to false and the user has never agreed.
        // The exit flag defaults to true, so this is false before any config is stored.
        boolean notNeedExitAndNotAgreePrivacyPolicy = (!SPStaticUtils.getBoolean(IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, true)) && (!SPStaticUtils.getBoolean(IS_PRIVACY_POLICY_AGREE, false));//允许不同意隐私协议

        boolean isShowWhenDisagree = !cancelable && (!SPStaticUtils.getBoolean(IS_PRIVACY_POLICY_UPDATE_AGREE, false));//不同意后弹窗


        // Example: an exit flag of true on a returning user with remote 3 and local 2 takes
        // isShowWhenAgree, which is true, so the dialog shows. A new user in the same state gets
        // false and no dialog from this method.
        boolean isShowDialog = notNeedExitAndNotAgreePrivacyPolicy ? isShowWhenDisagree : isShowWhenAgree;

        Log.e(REMOTE_CONFIG, "isNewUser:" + isNewUser);
        Log.e(REMOTE_CONFIG, "hasNewVersion:" + hasNewVersion);
        Log.e(REMOTE_CONFIG, "isShowWhenAgree:" + isShowWhenAgree);
        Log.e(REMOTE_CONFIG, "notNeedExitAndNotAgreePrivacyPolicy:" + notNeedExitAndNotAgreePrivacyPolicy);
        Log.e(REMOTE_CONFIG, "isShowWhenDisagree:" + isShowWhenDisagree);
        Log.e(REMOTE_CONFIG, "isShowDialog:" + isShowDialog);

        if (isShowDialog) {
            PolicyDialog privacyPolicyDialog = new PolicyDialog(mContext, cancelable);
            privacyPolicyDialog.setOnPrivacyPolicyClickLisenner(new PolicyDialog.OnClickListener() {
                @Override
                public void onClick(String url) {
                    // The link address comes from CommonConfig, not from the url argument. The
                    // Chinese address is used when the R.string.prolicy resource resolves to
                    // "隐私政策", and the English one otherwise.
                    String policyUrl = mContext.getResources().getString(R.string.prolicy).equals("隐私政策") ? CommonConfig.sharedCommonConfig.mPolicyUrl_cn : CommonConfig.sharedCommonConfig.mPolicyUrl_en;
                    PrivacyPolicyWebActivity.present(mContext, policyUrl);
                }
            });
            privacyPolicyDialog.setOnUserAgreementClickLisenner(new PolicyDialog.OnClickListener() {

                @Override
                public void onClick(String url) {
                    // Same locale test as the policy link, choosing between the two user-agreement
                    // addresses.
                    String protocolUrl = mContext.getResources().getString(R.string.prolicy).equals("隐私政策") ? CommonConfig.sharedCommonConfig.mProtocol_cn : CommonConfig.sharedCommonConfig.mProtocol_en;
                    PrivacyPolicyWebActivity.present(mContext, protocolUrl);
                }
            });

            privacyPolicyDialog.setOnAgreeTextViewClickLisenner(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyPolicyDialog.dismiss();
                    // Copying the remote version into the local one makes hasNewVersion false on
                    // later calls until a higher version is stored.
                    SPStaticUtils.put(LOCAL_PRIVACY_POLICY_VERSION, SPStaticUtils.getInt(REMOTE_PRIVACY_POLICY_VERSION, 1));
                    SPStaticUtils.put(IS_PRIVACY_POLICY_AGREE, true);
                    SPStaticUtils.put(IS_PRIVACY_POLICY_UPDATE_AGREE, true);
                    if (remoteCommonConfigCallback != null) {
                        remoteCommonConfigCallback.onSure();
                    }
                }
            });

            privacyPolicyDialog.setOnDisagreeTextViewClickLisenner(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With the exit flag set, the dialog stays open and a toast naming the app is
                    // shown. Without it, the dialog is dismissed. Both cases then clear the
                    // update-agree flag and call onCancel.
                    if (SPStaticUtils.getBoolean(IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, true)) {
                        String appName = PrivacyPolicyDialog.getAppName(mContext);
                        String disagreeInfo = mContext.getString(R.string.disagree_info, appName);
                        Toast.makeText(mContext, disagreeInfo, Toast.LENGTH_SHORT).show();
                    } else {
                        privacyPolicyDialog.dismiss();
                    }
                    // Clearing this flag lets isShowWhenDisagree be true on a later non-cancelable
                    // call.
                    SPStaticUtils.put(IS_PRIVACY_POLICY_UPDATE_AGREE, false);
                    if (remoteCommonConfigCallback != null) {
                        remoteCommonConfigCallback.onCancel();
                    }
                }
            });


            privacyPolicyDialog.show();
        }

        // Runs whether or not a dialog was shown. The first call clears the new-user flag, and if
        // the user has already agreed, the current remote version counts as accepted.
        if (isNewUser) {
            SPStaticUtils.put(IS_FIRST_LAUNCHER, false);
            if (SPStaticUtils.getBoolean(IS_PRIVACY_POLICY_AGREE)) {
                SPStaticUtils.put(LOCAL_PRIVACY_POLICY_VERSION, SPStaticUtils.getInt(REMOTE_PRIVACY_POLICY_VERSION, 1));
            }
        }
        // Cancelable callers get no callback when no dialog is shown.
        if (!isShowDialog && !cancelable && remoteCommonConfigCallback != null) {
            remoteCommonConfigCallback.onSure();
        }
    }

    /**
     * Flattens every platform of every config of every ad entry in the selected flavor into
     * platform mapped to app id. A platform that appears twice keeps the last app id seen. If no
     * flavor is found, an empty map is cached and returned on every later call.
     */
    public Map<String, String> getAllAdPlatforms() {
        if (platforms == null) {
            platforms = new HashMap<>();
            targetAdConfigBean = getAllAdConfig();

            if (targetAdConfigBean != null) {
                List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean> adsBeanList = targetAdConfigBean.getAds();
                // getAds(), getThisAdConfig() and getPlatforms() must be non-null here, since each
                // is iterated directly.
                for (RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean adsBean : adsBeanList) {
                    List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean> configBeans = adsBean.getThisAdConfig();
                    for (RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean configBean : configBeans) {
                        List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean> platformsBeans = configBean.getPlatforms();
                        for (RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean.PlatformsBean platformsBean : platformsBeans) {
                            platforms.put(platformsBean.getPlatform(), platformsBean.getPlatformAppId());
                        }
                    }
                }
            }
        }
        return platforms;
    }

    /**
     * Each of these four getters passes its ad type to getAdConfig. The index is a position within
     * an entry's config list.
     */
    public RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean getLaunchAd(int index) {
        return getAdConfig(AD_TYPE_LAUNCH, index);
    }

    public RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean getBannerAd(int index) {
        return getAdConfig(AD_TYPE_BANNER, index);
    }

    public RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean getNativeAd(int index) {
        return getAdConfig(AD_TYPE_NATIVE, index);
    }

    public RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean getRewardAd(int index) {
        return getAdConfig(AD_TYPE_REWARD, index);
    }

    /**
     * Scans ad entries in order for the first one of the given type that has more than index
     * configs. Example: two launch entries with 1 and 3 configs and index 2 skip the first and
     * return the second's third config. It returns null when no flavor or no such entry exists.
     */
    private RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean getAdConfig(String adType, int index) {
        // The flavor is loaded only while the cache is null, so a config stored after a successful
        // lookup is not read here.
        if (targetAdConfigBean == null) {
            targetAdConfigBean = getAllAdConfig();
        }
        if (targetAdConfigBean != null) {
            List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean> adsBeanList = targetAdConfigBean.getAds();
            for (RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean adsBean : adsBeanList) {
                if (adType.equals(adsBean.getAdType())) {
                    List<RemoteConfigBean.DataBean.AllAdConfigBean.AdsBean.ThisAdConfigBean> adConfigBeans = adsBean.getThisAdConfig();
                    // an entry without enough configs falls through to the next entry of the same type
                    if (adConfigBeans != null && adConfigBeans.size() > index) {
                        return adsBean.getThisAdConfig().get(index);
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Parses the stored JSON on each call. It returns the first entry whose flavor equals
     * CommonConfig's market, or else the "other" entry. Example: with flavors [other, A] and
     * market A it returns A, and with market B it returns the other entry.
     */
    private RemoteConfigBean.DataBean.AllAdConfigBean getAllAdConfig() {
        RemoteConfigBean remoteConfigBean = null;
        try {
            // An empty store or a parse failure leaves the bean null, and the stored fields are
            // then returned unchanged.
            remoteConfigBean = new Gson().fromJson(SPStaticUtils.getString(REMOTE_CONFIG), RemoteConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (remoteConfigBean != null && remoteConfigBean.getData() != null) {
            List<RemoteConfigBean.DataBean.AllAdConfigBean> allAdConfigBeans = remoteConfigBean.getData().getAllAdConfig();
            // Reset so that a match from an earlier config does not survive a config without a
            // matching flavor.
            targetAdConfigBean = null;
            if (allAdConfigBeans != null) {
                for (RemoteConfigBean.DataBean.AllAdConfigBean allAdConfigBean : allAdConfigBeans) {
                    // CommonConfig's market must be non-null. The loop stops at the first match,
                    // so "other" entries after it are not recorded.
                    if (CommonConfig.sharedCommonConfig.market.equals(allAdConfigBean.getFlavor())) {
                        targetAdConfigBean = allAdConfigBean;
                        break;
                    } else if (AD_PLATFORM_OTHER.equals(allAdConfigBean.getFlavor())) {
                        otherAdConfigBean = allAdConfigBean;
                    }
                }
            }
        }

        return targetAdConfigBean == null ? otherAdConfigBean : targetAdConfigBean;
    }

    /**
     * Returns null when there is no list, "" when no entry has the code, and the link of the first
     * matching entry otherwise. Each entry's code must be non-null.
     */
    public String getThirdPartyLink(String thirdPartyName) {
        List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> thirdPartyConfigList = getThirdPartyConfigList();
        if (thirdPartyConfigList == null) {
            return null;
        }

        for (RemoteConfigBean.DataBean.ThirdPartyLinkBean linkBean : thirdPartyConfigList) {
            if (linkBean.getThirdPartyCode().equals(thirdPartyName)) {
                return linkBean.getThirdPartyLink();
            }
        }
        return "";
    }

    /**
     * Same lookup and null or "" results as getThirdPartyLink, returning the display name.
     */
    public String getThirdPartyName(String thirdPartyName) {
        List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> thirdPartyConfigList = getThirdPartyConfigList();
        if (thirdPartyConfigList == null) {
            return null;
        }

        for (RemoteConfigBean.DataBean.ThirdPartyLinkBean linkBean : thirdPartyConfigList) {
            if (linkBean.getThirdPartyCode().equals(thirdPartyName)) {
                return linkBean.getThirdPartyName();
            }
        }
        return "";
    }

    /**
     * Returns false both when there is no list and when no code matches.
     */
    public boolean getThirdPartyShow(String thirdPartyName) {
        List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> thirdPartyConfigList = getThirdPartyConfigList();
        if (thirdPartyConfigList == null) {
            return false;
        }

        for (RemoteConfigBean.DataBean.ThirdPartyLinkBean linkBean : thirdPartyConfigList) {
            if (linkBean.getThirdPartyCode().equals(thirdPartyName)) {
                return linkBean.isThirdPartyShow();
            }
        }
        return false;
    }

    /**
     * Same lookup and null or "" results as getThirdPartyLink, returning the icon address.
     */
    public String getThirdPartyIconUrl(String thirdPartyName) {
        List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> thirdPartyConfigList = getThirdPartyConfigList();
        if (thirdPartyConfigList == null) {
            return null;
        }

        for (RemoteConfigBean.DataBean.ThirdPartyLinkBean linkBean : thirdPartyConfigList) {
            if (linkBean.getThirdPartyCode().equals(thirdPartyName)) {
                return linkBean.getThirdPartyIcon();
            }
        }
        return "";
    }

    /**
     * Returns the whole matching entry, or null when there is no list or no match.
     */
    public RemoteConfigBean.DataBean.ThirdPartyLinkBean getThirdPartyConfig(String thirdPartyName) {
        List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> thirdPartyConfigList = getThirdPartyConfigList();
        if (thirdPartyConfigList == null) {
            return null;
        }

        for (RemoteConfigBean.DataBean.ThirdPartyLinkBean linkBean : thirdPartyConfigList) {
            if (linkBean.getThirdPartyCode().equals(thirdPartyName)) {
                return linkBean;
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON again on each call. It returns null, after a log line, when the bean,
     * its data or its link list is missing.
     */
    private List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> getThirdPartyConfigList() {
        RemoteConfigBean remoteConfigBean = null;
        try {
            remoteConfigBean = new Gson().fromJson(SPStaticUtils.getString(REMOTE_CONFIG), RemoteConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<RemoteConfigBean.DataBean.ThirdPartyLinkBean> thirdPartyData = null;
        if (remoteConfigBean == null || remoteConfigBean.getData() == null) {
            Log.e(REMOTE_CONFIG, "thirdPartyData is null");
        } else {
            thirdPartyData = remoteConfigBean.getData().getThirdPartyLinkList();
            if (thirdPartyData == null) {
                Log.e(REMOTE_CONFIG, "thirdPartyData is null");
            }
        }
        return thirdPartyData;
    }

    /**
     * 8 maps to launch, 9 to banner, 2 to 4 to native and 10 to reward. Any other code returns
     * null.
     */
    public String oldAdType2NewAdType(int oldAdType) {
        String newAdType = null;
        switch (oldAdType) {
            case 8:
                newAdType = AD_TYPE_LAUNCH;
                break;
            case 9:
                newAdType = AD_TYPE_BANNER;
                break;
            case 2:
            case 3:
            case 4:
                newAdType = AD_TYPE_NATIVE;
                break;
            case 10:
                newAdType = AD_TYPE_REWARD;
                break;
            default:
                break;
        }
        return newAdType;
    }

    /**
     * Loaded on the first getInstance call, which creates the single instance.
     */
    private static class RemoteCommonConfigHolder {
        private static RemoteCommonConfigUtil INSTANCE = new RemoteCommonConfigUtil();
    }
}
