/*
 * Tests two other splash activities that lead to MainActivity, advancing the main looper's clock
 * instead of waiting in real time. The first checks timing: nothing has started at 1400 ms and
 * MainActivity has started by 1600 ms. The second checks the skip countdown label after 1.5 s. It
 * then checks that tapping the splash image opens EventAdAvtivity for a result with type 1, and
 * that MainActivity follows once that result comes back canceled.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eltavik.dailyscreen.activity.EventAdAvtivity;
import com.eltavik.dailyscreen.activity.FastActivity;
import com.eltavik.dailyscreen.activity.HuaweiSplashActivity;
import com.eltavik.dailyscreen.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The other splash screens reach MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreensTest {

    @Test
    public void huaweiSplashOpensMainAfterItsDelay() {
        Activity splash = Robolectric.buildActivity(HuaweiSplashActivity.class).setup().get();
        // The hand-off to MainActivity must fall between 1400 and 1600 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fastSplashCountsDownAndItsImageOpensTheAdPageThenMain() {
        Activity fast = Robolectric.buildActivity(FastActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The skip label must read this text after 1.5 s.
        assertEquals("4 跳过", ((TextView) fast.findViewById(R.id.fbt_count_down_time)).getText().toString());

        fast.findViewById(R.id.iv_splash).performClick();
        ShadowActivity.IntentForResult ad = shadowOf(fast).getNextStartedActivityForResult();
        assertEquals(EventAdAvtivity.class.getName(), ad.intent.getComponent().getClassName());
        assertEquals(1, ad.intent.getIntExtra("type", 0));
        Robolectric.buildActivity(EventAdAvtivity.class, ad.intent).setup().get().findViewById(R.id.iv_close).performClick();
        // The ad page runs as its own controller, so its canceled result is sent to the splash by
        // hand.
        shadowOf(fast).receiveResult(ad.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(fast).getNextStartedActivity().getComponent().getClassName());
    }
}
