/*
 * Robolectric tests that drive MainActivity's VIP tab by clicks and check the toasts, dialogs,
 * started activities and the "user_info" preferences that result. Each test builds its own
 * MainActivity, and most reach the tab through vipTab, which clears "user_info" first. Those
 * preferences outlive a test in this process, so tests that write them clear them again at the
 * end. The toast helpers take a toast's text from Robolectric's record, or, when that is null,
 * from the first non-empty TextView in the toast's view tree.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.cysano.login.utils.ViewUtils;
import com.eltavik.dailyscreen.activity.BuyingActivity;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.activity.ThisVipActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The VIP tab as a user reaches it: plans and buying (the pay stand-in answers unpaid), sign-in
 * with Alipay, QQ and Weibo against the account server stand-in, logout, the subscription terms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipTabTest {

    /**
     * Builds MainActivity, taps the VIP tab and returns once the purchase button tv_querengoumai
     * can be found, so callers can use the tab's views at once.
     */
    static MainActivity vipTab() throws Exception {
        // utilcode keeps its preference objects across tests in this process: start signed out.
        SPUtils.getInstance("user_info").clear();
        // setup() takes the activity through create, start and resume, so the tab bar is live
        // before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_vip).performClick();
        Screens.idleUntil(() -> main.findViewById(R.id.tv_querengoumai) != null);
        return main;
    }

    /**
     * The latest toast's text; utilcode's toasts carry it in their view.
     */
    static String toastText() {
        // Null when no toast has been shown; callers compare with "literal".equals(toastText()),
        // so a missing toast reads as no match.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // When Robolectric holds no text for the toast, the text is looked for in the toast's view
        // instead.
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return textIn(toast.getView());
    }

    /**
     * Depth-first search that returns the first TextView with non-empty text, visiting a group's
     * children in index order. Returns null when no such view exists or view is null, since
     * instanceof is false for null.
     */
    private static String textIn(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((android.view.ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Claims the gift, picks two rows, confirms the purchase and expects the failure toast with
     * VIP access still off; the terms row must then start BuyingActivity.
     */
    @Test
    public void buyingAnswersUnpaidAndVipStaysOff() throws Exception {
        MainActivity main = vipTab();
        main.findViewById(R.id.tv_lingqu).performClick();
        // The claimed label is compared as a literal string, so a change to that text in the code
        // breaks this check.
        assertEquals("已领取", ((TextView) main.findViewById(R.id.tv_lingqu)).getText().toString());
        main.findViewById(R.id.rl_yue).performClick();
        main.findViewById(R.id.rl_alipay).performClick();
        main.findViewById(R.id.tv_querengoumai).performClick();
        // The wait passes only when the latest toast carries exactly this failure text.
        assertTrue(Screens.idleUntil(() -> "订阅VIP服务失败！".equals(toastText())));
        Screens.capture(main, "vip-buy-unpaid");
        // A failed purchase must leave isCanUseVip false.
        assertFalse(ViewUtils.isCanUseVip(main));

        main.findViewById(R.id.ll_dingyueshuoming).performClick();
        // getNextStartedActivity pops the newest queued intent, so this reads the one started by
        // the terms row.
        assertEquals(BuyingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Seeds a signed-in user with an expiry before MainActivity is built, so the tab reads it on
     * its first showing. vipTab is not used because it would clear these values.
     */
    @Test
    public void aPlanWithAnEndDateShowsItAndMyVideosOpens() throws Exception {
        SPUtils userInfo = SPUtils.getInstance("user_info");
        userInfo.clear();
        userInfo.put("isLogin", true);
        userInfo.put("isR", true);
        // Only the date part of timeExpire appears in the label: "2027-03-01 00:00:00" is shown as
        // 2027-03-01.
        userInfo.put("timeExpire", "2027-03-01 00:00:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_vip).performClick();
        assertTrue(Screens.idleUntil(() -> main.findViewById(R.id.tv_vipdiscribe) != null));
        assertEquals("订阅有效期：2027-03-01", ((TextView) main.findViewById(R.id.tv_vipdiscribe)).getText().toString());
        main.findViewById(R.id.tab_video).performClick();
        // Switching tabs must move main_pager to TAB_VIDEO_POS and make video_list shown, which
        // means it and all its ancestors are visible.
        assertEquals(Constants.TAB_VIDEO_POS, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.video_list).isShown());
        // Clears the seeded user so that later tests in this process do not start signed in.
        userInfo.clear();
    }

    @Test
    public void theExpiredPlanDialogRenewsOnThePurchaseScreen() throws Exception {
        MainActivity main = vipTab();
        // These values are written after vipTab has cleared the preferences and the tab is already
        // on screen, so only the event posted below makes the tab act on them.
        SPUtils userInfo = SPUtils.getInstance("user_info");
        userInfo.put("isLogin", true);
        userInfo.put("timeExpire", "2020-01-01 00:00:00");
        // A sign-in's answer reaches the tab, which shows the user's plan status.
        EventBus.getDefault().post("ALI");
        // The dialog is taken right after post returns, before the main looper is idled. The idle
        // then lets it lay out before it is captured.
        Dialog overdue = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.capture(overdue.getWindow().getDecorView(), "vip-overdue-dialog");
        // tv_vipoverduego is looked up among the dialog's own views, not the activity's.
        overdue.findViewById(R.id.tv_vipoverduego).performClick();
        assertEquals(ThisVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        userInfo.clear();
    }

    /**
     * For this login, the header shows the openId alone. For QQ and WB below, nickName and openId
     * are joined by an underscore.
     */
    @Test
    public void alipayLoginFillsTheHeaderAndLogoutEmptiesIt() throws Exception {
        MainActivity main = vipTab();
        main.findViewById(R.id.tv_viplogin).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        Screens.capture(login.getWindow().getDecorView(), "vip-login-dialog");
        login.findViewById(R.id.iv_alilogin).performClick();
        TextView name = main.findViewById(R.id.tv_name);
        // The wait ends only when the login flag is set and the header has moved away from the
        // signed-out placeholder, which is the text it shows before login and again after logout.
        assertTrue(Screens.idleUntil(() -> ViewUtils.isLogin() && !"亲，还未登录哟".equals(name.getText().toString())));
        assertEquals(SPUtils.getInstance("user_info").getString("openId"), name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_viploginout).getVisibility());
        Screens.capture(main, "vip-logged-in");
        // Signing in alone does not grant VIP access.
        assertFalse(ViewUtils.isCanUseVip(main));

        // No wait follows the logout click, so the flag, the header and the login button must all
        // be updated within the click.
        main.findViewById(R.id.tv_viploginout).performClick();
        assertFalse(ViewUtils.isLogin());
        assertEquals("亲，还未登录哟", name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_viplogin).getVisibility());
    }

    /**
     * Runs the QQ and WB logins in turn on one MainActivity. Each pass ends with a logout so that
     * the next pass starts signed out.
     */
    @Test
    public void qqAndWeiboLoginsFillTheHeader() throws Exception {
        MainActivity main = vipTab();
        TextView name = main.findViewById(R.id.tv_name);
        for (int row : new int[]{R.id.iv_qqlogin, R.id.iv_wblogin}) {
            main.findViewById(R.id.tv_viplogin).performClick();
            ShadowDialog.getLatestDialog().findViewById(row).performClick();
            // The QQ or Weibo sign-in screen answers, and its result comes back to the main screen.
            Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity screen = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName())
                    .asSubclass(Activity.class), signIn).setup().get();
            shadowOf(main).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // Maps the clicked row to the loginPlatform value stored after sign-in: iv_qqlogin
            // gives "QQ" and iv_wblogin gives "WB".
            String platform = row == R.id.iv_qqlogin ? "QQ" : "WB";
            assertTrue(Screens.idleUntil(() -> platform.equals(SPUtils.getInstance("user_info").getString("loginPlatform"))
                    && ViewUtils.isLogin()));
            SPUtils user = SPUtils.getInstance("user_info");
            // For these platforms the header is nickName, an underscore, then openId; for example,
            // nickName "a" and openId "b" give "a_b".
            assertEquals(user.getString("nickName") + "_" + user.getString("openId"), name.getText().toString());
            Screens.capture(main, "vip-logged-in-" + platform);
            assertFalse(ViewUtils.isCanUseVip(main));
            // The next pass needs this logout so that tv_viplogin opens the login dialog again.
            main.findViewById(R.id.tv_viploginout).performClick();
        }
    }
}
