/*
 * Tests the first and the next launch, starting from the package's launch intent. launch resolves
 * that intent and checks it names SplashAdActivity, then builds the activity. When asked to agree,
 * it waits for the privacy dialog, captures it and taps agree. It then idles until the splash
 * starts another screen and returns that intent. The first run agrees and reaches MainActivity,
 * where each tab is shown and captured. The second run does not agree and must still reach
 * MainActivity with no privacy dialog showing.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.activity.SplashAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start as a user makes it: the launcher's intent, the privacy dialog, the launch ad, then
 * the main screen; the next start goes straight through.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Starts the launcher activity and lets it run until it opens the next screen.
     */
    static Intent launch(String screenName, boolean agree) throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launcher);
        assertEquals(SplashAdActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<SplashAdActivity> splash = Robolectric.buildActivity(SplashAdActivity.class, launcher).setup();
        if (agree) {
            // The privacy dialog may appear later, so the test idles until Robolectric has seen a
            // dialog.
            assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            Screens.capture(dialog.getWindow().getDecorView(), screenName + "-privacy");
            dialog.findViewById(R.id.tv_agree).performClick();
        }
        Activity activity = splash.get();
        // peek leaves the intent in place so the screen can be captured before
        // getNextStartedActivity consumes it.
        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Screens.capture(activity, screenName + "-splash");
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherReachesMainActivityAndNextStartSkipsTheDialog() throws Exception {
        Intent next = launch("start", true);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int tab : new int[]{Constants.TAB_HOME_POS, Constants.TAB_VIDEO_POS, Constants.TAB_VIP_POS, Constants.TAB_SETTING_POS}) {
            main.mTabbar.showabIndex(tab);
            Screens.idleUntil(() -> true);
            Screens.capture(main, "main-tab" + tab);
        }

        // Clearing the dialog record means the check after the second launch sees only dialogs
        // from that launch.
        ShadowDialog.reset();
        Intent again = launch("restart", false);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The check passes if there is no dialog at all or if the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
