/*
 * Robolectric tests that write an ad config into storage, ask AdManager for banner, native or
 * reward video ads, and check the listener events it raises. Each event is recorded as
 * method:platform:attempt through a dynamic proxy, so assertions compare plain strings in order.
 * setUp waits for the app config, initialises the SDK and clears cached videos, because the
 * manager is a shared instance. Configs are built from small JSON helpers, and the parsed beans
 * are reset after each store so the manager reads the new config.
 */
package com.cysano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
 * AdManager's platform choice by the weights of the attempt, its one retry, and where and when the
 * native and reward videos it loads are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * Filled by the proxy listener in callback order. Tests clear it between requests so each
     * check starts at index 0.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Screens.awaitConfig();
        AdManager.getInstance().initAdSdk(com.eltavik.dailyscreen.DemoApplication.sharedApplication);
        // The manager outlives a test: no video cached by an earlier one waits to be played.
        AdManager.hasVideoAdCached.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * One platform with its first and second chance.
     */
    private static String platform(String name, int first, int second) {
        // Example: platform("toutiao", 100, 0) gives a platform whose first chance is 100 and
        // second is 0, with fixed app and ad ids.
        return String.format("{\"platform\":\"%s\",\"platformAppId\":\"1\",\"adId\":\"2\",\"firstShowChance\":%d,\"secondShowChance\":%d}", name, first, second);
    }

    /**
     * One ad type, with the platforms of each position (joined by commas).
     */
    private static String ad(String type, String... positions) {
        // Positions become consecutive entries of thisAdConfig: ad("reward", A, B + "," + C)
        // yields [{platforms:[A]},{platforms:[B,C]}], so position 1 holds B and C.
        return "{\"adType\":\"" + type + "\",\"thisAdConfig\":[{\"platforms\":[" + String.join("]},{\"platforms\":[", positions) + "]}]}";
    }

    /**
     * Stores a config of these ad types.
     */
    private void storeConfig(String... ads) {
        // The config sits under flavor "other" inside allAdConfig, wrapped in data as the remote
        // answer is.
        SPStaticUtils.put(RemoteCommonConfigUtil.REMOTE_CONFIG, "{\"data\":{\"allAdConfig\":[{\"flavor\":\"other\",\"ads\":[" + String.join(",", ads) + "]}]}}");
        // Clearing both parsed beans makes the util parse the stored string again; without this a
        // config from an earlier test would still be used.
        ReflectionHelpers.setField(RemoteCommonConfigUtil.getInstance(), "targetAdConfigBean", null);
        ReflectionHelpers.setField(RemoteCommonConfigUtil.getInstance(), "otherAdConfigBean", null);
    }

    /**
     * Stores a banner config of two platforms, each with its first and second chance.
     */
    private void bannerConfig(String a, int aFirst, int aSecond, String b, int bFirst, int bSecond) {
        storeConfig(ad("banner", platform(a, aFirst, aSecond) + "," + platform(b, bFirst, bSecond)));
    }

    /**
     * A listener that writes each event as name:platform:attempt.
     */
    private com.cysano.adadapter.AdListener listener() {
        // A Proxy stands in for every AdListener method, so the test need not implement each
        // callback.
        return (com.cysano.adadapter.AdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{com.cysano.adadapter.AdListener.class}, (proxy, method, args) -> {
                    // equals, hashCode and toString go to the test object, so the proxy behaves as
                    // a normal object.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    // Each listener method is taken to carry its AdBean as the last argument.
                    AdBean bean = (AdBean) args[args.length - 1];
                    events.add(method.getName() + ":" + bean.getPlatform() + ":" + bean.getTimeIndex());
                    return null;
                });
    }

    private void requestBanner(int timeIndex, int expectedEvents) throws Exception {
        // A fresh container per request, so leftovers from an earlier banner do not count.
        AdManager.getInstance().showAd(activity, new FrameLayout(activity), 9, 0, timeIndex, listener());
        // idleUntil runs until the wanted number of events has arrived; a false result means it
        // timed out.
        assertTrue(Screens.idleUntil(() -> events.size() >= expectedEvents));
    }

    @Test
    public void theAttemptsChanceColumnPicksThePlatform() throws Exception {
        // Attempt 1 reads the first chances (toutiao 100, tencent 0) and attempt 2 the second ones
        // (toutiao 0, tencent 100).
        bannerConfig("toutiao", 100, 0, "tencent", 0, 100);
        requestBanner(1, 1);
        assertEquals("onLoaded:toutiao:1", events.get(0));
        events.clear();
        requestBanner(2, 1);
        assertEquals("onLoaded:tencent:2", events.get(0));
    }

    @Test
    public void aFailedSceneRequestIsRetriedOnceWithTheSecondChances() throws Exception {
        // The xiaomi load fails in this environment, so the single retry runs as attempt 2 and
        // picks by second chances, which gives toutiao.
        bannerConfig("xiaomi", 100, 0, "toutiao", 0, 100);
        requestBanner(1, 2);
        assertEquals("onLoadFailed:xiaomi:1", events.get(0));
        assertEquals("onLoaded:toutiao:2", events.get(1));

        events.clear();
        // With xiaomi also holding every second chance, the retry fails too and no third attempt
        // follows.
        bannerConfig("xiaomi", 100, 100, "toutiao", 0, 0);
        requestBanner(1, 2);
        assertEquals(List.of("onLoadFailed:xiaomi:1", "onLoadFailed:xiaomi:2"), events);
    }

    @Test
    public void aFailedRewardVideoIsRetriedAtItsOwnPosition() throws Exception {
        // Position 0 is toutiao alone. Position 1 holds xiaomi (first chance 100) and tencent
        // (second chance 100).
        storeConfig(ad("reward", platform("toutiao", 100, 100), platform("xiaomi", 100, 0) + "," + platform("tencent", 0, 100)));
        // Requested at position 1, so the retry stays there and picks tencent rather than position
        // 0's toutiao.
        AdManager.getInstance().showVideoAd(activity, null, 10, 1, 1, listener());
        assertTrue(Screens.idleUntil(() -> events.size() >= 2));
        assertEquals(List.of("onLoadFailed:xiaomi:1", "onLoaded:tencent:2"), events.subList(0, 2));
    }

    @Test
    public void aNativeAdLoadedAfterAPlayedRewardVideoShowsOnce() throws Exception {
        storeConfig(ad("reward", platform("toutiao", 100, 100)), ad("native", platform("toutiao", 100, 100)));
        // The reward video runs until its close event, leaving the manager in its state after a
        // played video.
        AdManager.getInstance().showVideoAd(activity, null, 10, 0, 1, listener());
        assertTrue(Screens.idleUntil(() -> events.contains("onCloseClick:toutiao:1")));

        events.clear();
        FrameLayout container = new FrameLayout(activity);
        AdManager.getInstance().showAd(activity, container, 2, 0, 1, listener());
        assertTrue(Screens.idleUntil(() -> events.contains("onAdExposure:toutiao:1")));
        // Draining the main looper lets any further posted callback run, so a second exposure or a
        // second child would be caught below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onLoaded:toutiao:1", "onAdExposure:toutiao:1"), events);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void aNativeVideoShowsInItsOwnContainerBesideABanner() throws Exception {
        // Repeated for two platforms, with fresh containers and the same config shape.
        for (String name : new String[]{"tencent", "toutiao"}) {
            storeConfig(ad("native", platform(name, 100, 100)), ad("banner", platform(name, 100, 100)));
            FrameLayout nativeContainer = new FrameLayout(activity);
            FrameLayout bannerContainer = new FrameLayout(activity);
            AdManager.getInstance().showVideoAd(activity, nativeContainer, 2, 0, 1, listener());
            AdManager.getInstance().showAd(activity, bannerContainer, 9, 0, 1, listener());
            // Two exposures are awaited: one for the native video and one for the banner.
            assertTrue(Screens.idleUntil(() -> events.stream().filter(e -> e.startsWith("onAdExposure")).count() >= 2));
            shadowOf(Looper.getMainLooper()).idle();
            // The native video must land in its own container exactly once, not in the banner's
            // container.
            assertEquals(name, 1, nativeContainer.getChildCount());
            events.clear();
        }
    }
}
