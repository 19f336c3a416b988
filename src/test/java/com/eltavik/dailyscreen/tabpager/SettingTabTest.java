/*
 * Robolectric tests that open MainActivity's settings tab and use its rows: the bit-rate and
 * countdown dialogs and the values they store, the overlay-permission gate on the camera bubble
 * switch, and the activities and intents that the other rows start. setUp grants the storage
 * permissions and registers a StatFs for the data directory, which the storage line turns into a
 * recordable time. Each openSettings builds a new MainActivity into the main field, and tap reads
 * intents from it. A second openSettings in the same test therefore reads back what the first
 * visit stored.
 */
package com.eltavik.dailyscreen.tabpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cysano.common.CommonConfig;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.Constants;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.Screens;
import com.eltavik.dailyscreen.activity.FeedbackActivity;
import com.eltavik.dailyscreen.activity.HelpActivity;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.activity.SurveyActivity;
import com.eltavik.dailyscreen.activity.TouchActivity;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubserver.FeedbackServer;

/**
 * The settings tab as MainActivity hosts it: the recording settings, the storage line and the
 * pages its rows open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTabTest {

    /** 1 GiB free: 262144 blocks of 4096 bytes. */
    private static final long FREE_BYTES = 1L << 30;

    /**
     * The test application. Its shadow records activities started through the application context,
     * which tap falls back to.
     */
    private Application app;
    /**
     * The activity from the latest openSettings; tap checks its started intents first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any MainActivity is built, so every test finds the permissions already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Total, free and available blocks are all 262144, so the free space equals FREE_BYTES
        // whichever count the app reads.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after all tests in the class, so the server can still hold earlier posts when
        // a test reads it. The feedback test therefore counts from a baseline.
        FeedbackServer.stop();
    }

    /** MainActivity, then the settings tab; returns the tab's view. */
    private View openSettings() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches the tab bar by index instead of by a click, then idles the main looper so that
        // posted work runs before any views are read.
        main.mTabbar.showabIndex(Constants.TAB_SETTING_POS);
        shadowOf(Looper.getMainLooper()).idle();
        // countdownLayout sits in the settings tab, and its root view is the window's top view, so
        // lookups by id search the whole window.
        return main.findViewById(R.id.countdownLayout).getRootView();
    }

    /** The shown TextView with the text, or null. */
    private static TextView findText(Activity activity, String text) {
        // Searches from this activity's decor view. Dialogs are separate windows and are not
        // searched.
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        // A hidden view ends the search of its whole subtree, so text under a gone or invisible
        // parent is never found. The help test relies on this when it checks that the guide has
        // been dismissed.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares characters only, so styled text matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the intent it started. */
    private Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        // Looks at the activity first, then the application, because a row may start a screen
        // through either context. Each lookup pops the intent it returns, and the result is null
        // when neither started anything.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    private Dialog tapForDialog(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Idles the main looper so that a dialog posted by the click is shown before it is read.
        // getLatestDialog gives null if no dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the recordable time for auto and for 12 Mbps, that the pick is stored as the float 12
     * under bitRate, and that a new visit restores it in both the row and the dialog.
     */
    @Test
    public void bitRatePickedIsStoredAndShownWithTheRecordableTime() throws Exception {
        View root = openSettings();
        // Auto: definition (3) × width × height bits a second.
        long autoSec = FREE_BYTES * 8 / (3L * ScreenSizeUtils.screenWidth * ScreenSizeUtils.screenHeight);
        assertEquals("自动（推荐）", text(root, R.id.codeStatusText));
        assertTrue(text(root, R.id.savePathStatusText).contains("可录制" + TimeUtil.secToHMS(autoSec) + "）"));
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/Camera", text(root, R.id.savePathContentText));

        Dialog dialog = tapForDialog(root, R.id.bitRateLayout);
        // With nothing stored, the dialog opens with normalRadio checked, which matches the auto
        // text shown in the row.
        assertTrue(((RadioButton) dialog.findViewById(R.id.normalRadio)).isChecked());
        dialog.findViewById(R.id.bitRate_12).performClick();

        // Picking a rate closes the dialog at once; there is no confirm step.
        assertFalse(dialog.isShowing());
        // The value is read back as a float. The -1 default applies only when nothing was written,
        // and then the check fails.
        assertEquals(12F, (float) Preferences.getSharedPreference().getValue("bitRate", -1F), 0);
        assertEquals("12 Mbps", text(root, R.id.codeStatusText));
        // 8 GiBit at 12 × 1024 × 1024 bit/s: 682 s.
        assertTrue(text(root, R.id.savePathStatusText).contains("可录制11:22）"));
        Screens.capture(main, "settings-bitrate12");

        // A new visit shows the stored choice, in the row and in the dialog.
        root = openSettings();
        assertEquals("12 Mbps", text(root, R.id.codeStatusText));
        dialog = tapForDialog(root, R.id.bitRateLayout);
        assertTrue(((RadioButton) dialog.findViewById(R.id.bitRate_12)).isChecked());
    }

    @Test
    public void countdownTurnedOffIsStoredAndShown() throws Exception {
        View root = openSettings();
        assertEquals("3 s", text(root, R.id.countdownText));
        Dialog dialog = tapForDialog(root, R.id.countdownLayout);
        assertTrue(((RadioButton) dialog.findViewById(R.id.countdown_3)).isChecked());
        Screens.capture(dialog.getWindow().getDecorView(), "settings-countdown-dialog");
        dialog.findViewById(R.id.normalRadio).performClick();

        // getValue returns the stored Integer. The default of 3 only matters when nothing was
        // written.
        assertEquals(Integer.valueOf(0), Preferences.getSharedPreference().getValue("countDownTime", 3));
        assertEquals("无倒计时", text(root, R.id.countdownText));
        // openSettings builds a new MainActivity, so this reads the stored value back rather than
        // the row that the click updated.
        assertEquals("无倒计时", text(openSettings(), R.id.countdownText));
    }

    @Test
    public void cameraBubbleAsksForTheOverlayPermissionFirst() throws Exception {
        View root = openSettings();
        SwitchCompat bubble = root.findViewById(R.id.openZhuboSwitch);
        assertFalse(bubble.isChecked());

        Intent next = tap(root, R.id.openZhuboSwitch);
        assertFalse(bubble.isChecked());
        assertFalse(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Clicked directly rather than through tap, because no screen is expected to start this
        // time.
        bubble.performClick();
        assertTrue(bubble.isChecked());
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false));
    }

    @Test
    public void feedbackIsPostedToTheEndpoint() throws Exception {
        FeedbackServer server = FeedbackServer.start(app.getString(R.string.feedback_url));
        // Baseline count, because the server keeps posts from other tests until stopServer runs.
        int before = server.received().size();
        View root = openSettings();
        Intent next = tap(root, R.id.questLayout);
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the row started, so any extras that the row added are kept.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.proposal_edit_text)).setText("录屏后没有声音");
        ((EditText) feedback.findViewById(R.id.information)).setText("user@example.com");
        Screens.capture(feedback, "settings-feedback");
        feedback.findViewById(R.id.commit).performClick();

        // The wait ends when FeedbackActivity finishes; the toast and the received post are
        // checked only after that.
        assertTrue(Screens.idleUntil(feedback::isFinishing));
        assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> received = server.received();
        assertEquals(before + 1, received.size());
        // The newest post is last in the list, so only its fields are checked and earlier posts
        // are left out.
        JSONObject posted = received.get(received.size() - 1);
        assertEquals("录屏后没有声音", posted.getString("comments"));
        assertEquals("user@example.com", posted.getString("feedback_email"));
        assertEquals(app.getPackageName(), posted.getString("package_name"));
    }

    @Test
    public void helpQuestionsFoldAndTheFirstVisitShowsTheGuide() throws Exception {
        View root = openSettings();
        Intent next = tap(root, R.id.helpLayout);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        String guideText = app.getString(R.string.help_guide);
        assertTrue(Screens.idleUntil(() -> findText(help, guideText) != null));
        Screens.capture(help, "settings-help-guide");
        // The guide text's parent is the touch target. A DOWN and then an UP at (10, 10) form a
        // tap in its coordinates.
        View mask = (View) findText(help, guideText).getParent();
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // findText skips hidden views, so null here means the guide is hidden or gone.
        assertNull(findText(help, guideText));

        View answer = help.findViewById(R.id.ig_w8);
        // ll_w8 opens the answer and ig_w8_xx closes it. Visibility is checked straight after each
        // click, with no looper idle in between.
        help.findViewById(R.id.ll_w8).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        help.findViewById(R.id.ig_w8_xx).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        HelpActivity again = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        // One second of looper time lets any delayed showing of the guide run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(findText(again, guideText));
    }

    @Test
    public void surveyLoadsItsPageAndClosesOnTheFinishUrl() throws Exception {
        View root = openSettings();
        Intent next = tap(root, R.id.wenjuanLayout);
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());

        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, next).setup().get();
        WebView webView = survey.findViewById(R.id.webView);
        // The URL the activity loaded on creation; the finish URL is built by appending to it.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        assertNotNull(findText(survey, app.getString(R.string.loading)));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertFalse(survey.isFinishing());
        // A true return means the WebView does not load that page itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url + "display/dc/?project=1"));
        assertTrue(survey.isFinishing());
    }

    @Test
    public void pageRowsOpenTheirScreens() throws Exception {
        View root = openSettings();
        assertEquals("1.0", text(root, R.id.versionNameText));

        Intent touch = tap(root, R.id.touchLayout);
        assertEquals(TouchActivity.class.getName(), touch.getComponent().getClassName());
        Activity touchPage = Robolectric.buildActivity(TouchActivity.class, touch).setup().get();
        Screens.capture(touchPage, "settings-touch");
        touchPage.findViewById(R.id.backImage).performClick();
        assertTrue(touchPage.isFinishing());

        // The score row's intent data is the market details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), tap(root, R.id.scoreLayout).getDataString());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, tap(root, R.id.xuanfuchuangLayout).getAction());
        // The overlay row is visible and the notification row is gone. Both still start their
        // settings intents, because performClick does not check visibility.
        assertEquals(View.VISIBLE, root.findViewById(R.id.xuanfuchuangLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.openTongzhiLayout).getVisibility());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, tap(root, R.id.openTongzhiLayout).getAction());

        // Online the CommonConfig address, offline the shipped page.
        Intent privacy = tap(root, R.id.yingsiLayout);
        assertEquals(PrivacyPolicyWebActivity.class.getName(), privacy.getComponent().getClassName());
        // While a network is active, the privacy row passes mPolicyUrl_cn as its url extra.
        assertEquals(CommonConfig.sharedCommonConfig.mPolicyUrl_cn, privacy.getStringExtra("url"));
        // Removing the active network makes the next two rows pass asset URLs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent agreement = tap(root, R.id.xieyiLayout);
        assertEquals("file:///android_asset/yonghuxieyi/cn/protocol_cn.html", agreement.getStringExtra("url"));
        // Opening and closing the asset shows that the file named by the URL is in the app's
        // assets, because open throws when the file is missing.
        app.getAssets().open("yonghuxieyi/cn/protocol_cn.html").close();
        assertEquals("file:///android_asset/yinsizhengce/cn/policy_cn.html", tap(root, R.id.yingsiLayout).getStringExtra("url"));
        app.getAssets().open("yinsizhengce/cn/policy_cn.html").close();
        // The settings window must hold no view with the id system.
        assertNull(root.findViewById(R.id.system));
    }
}
