package com.cysano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SPStaticUtils;
import com.cysano.adadapter.AdBean;
import com.cysano.common.util.RemoteCommonConfigUtil;
import com.eltavik.dailyscreen.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * AdManager's platform choice by the weights of the attempt, and its one retry.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Screens.awaitConfig();
        AdManager.getInstance().initAdSdk(com.eltavik.dailyscreen.DemoApplication.sharedApplication);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Stores a banner config of two platforms, each with its first and second chance.
     */
    private void bannerConfig(String a, int aFirst, int aSecond, String b, int bFirst, int bSecond) {
        String platform = "{\"platform\":\"%s\",\"platformAppId\":\"1\",\"adId\":\"2\",\"firstShowChance\":%d,\"secondShowChance\":%d}";
        SPStaticUtils.put(RemoteCommonConfigUtil.REMOTE_CONFIG, "{\"data\":{\"allAdConfig\":[{\"flavor\":\"other\",\"ads\":[{\"adType\":\"banner\",\"thisAdConfig\":[{\"platforms\":["
                + String.format(platform, a, aFirst, aSecond) + "," + String.format(platform, b, bFirst, bSecond) + "]}]}]}]}}");
        ReflectionHelpers.setField(RemoteCommonConfigUtil.getInstance(), "targetAdConfigBean", null);
        ReflectionHelpers.setField(RemoteCommonConfigUtil.getInstance(), "otherAdConfigBean", null);
    }

    private void requestBanner(int timeIndex, int expectedEvents) throws Exception {
        com.cysano.adadapter.AdListener listener = (com.cysano.adadapter.AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{com.cysano.adadapter.AdListener.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    AdBean bean = (AdBean) args[args.length - 1];
                    events.add(method.getName() + ":" + bean.getPlatform() + ":" + bean.getTimeIndex());
                    return null;
                });
        AdManager.getInstance().showAd(activity, new FrameLayout(activity), 9, 0, timeIndex, listener);
        assertTrue(Screens.idleUntil(() -> events.size() >= expectedEvents));
    }

    @Test
    public void theAttemptsChanceColumnPicksThePlatform() throws Exception {
        bannerConfig("toutiao", 100, 0, "tencent", 0, 100);
        requestBanner(1, 1);
        assertEquals("onLoaded:toutiao:1", events.get(0));
        events.clear();
        requestBanner(2, 1);
        assertEquals("onLoaded:tencent:2", events.get(0));
    }

    @Test
    public void aFailedSceneRequestIsRetriedOnceWithTheSecondChances() throws Exception {
        bannerConfig("xiaomi", 100, 0, "toutiao", 0, 100);
        requestBanner(1, 2);
        assertEquals("onLoadFailed:xiaomi:1", events.get(0));
        assertEquals("onLoaded:toutiao:2", events.get(1));

        events.clear();
        bannerConfig("xiaomi", 100, 100, "toutiao", 0, 0);
        requestBanner(1, 2);
        assertEquals(List.of("onLoadFailed:xiaomi:1", "onLoadFailed:xiaomi:2"), events);
    }
}
