/*
 * Checks the VIP answer of ViewUtils.isCanUseVip and VipUtilsNew against values written to the
 * user_info and vip preference stores, then drives ThisVipActivity with Screens.idleUntil until
 * its prices show and a purchase gets its answer.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.cysano.login.utils.ViewUtils;
import com.eltavik.dailyscreen.activity.ThisVipActivity;
import com.huawei.android.hms.agent.pay.vip.VipUtilsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * The VIP rules: what the VIP check reads, the old local store's expiry and hours, and the old
 * purchase screen against the price server and the pay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {

    @Test
    public void vipCheckReadsTheServerAnswerAndTheLocalPurchase() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils userInfo = SPUtils.getInstance("user_info");
        // Cleared first, so values left by another test cannot grant VIP.
        userInfo.clear();
        assertFalse(ViewUtils.isCanUseVip(context));

        // Logged in, isR and a future timeExpire grant VIP; moving timeExpire into the past takes
        // it away.
        userInfo.put("isLogin", true);
        userInfo.put("isR", true);
        userInfo.put("timeExpire", "2099-01-01 00:00:00");
        assertTrue(ViewUtils.isCanUseVip(context));

        userInfo.put("timeExpire", "2020-01-01 00:00:00");
        assertFalse(ViewUtils.isCanUseVip(context));

        // Logged out, a future deadtime alone grants it, and clearing the store ends it.
        userInfo.put("isLogin", false);
        userInfo.put("deadtime", "2099-01-01 00:00:00");
        assertTrue(ViewUtils.isCanUseVip(context));
        userInfo.clear();
        assertFalse(ViewUtils.isCanUseVip(context));
    }

    @Test
    public void oldLocalStoreKeepsExpiryAndParsesHours() {
        // -1 with nothing stored, 1 after setUserVip(2), and 0 once the stored expiryDate, in
        // year-month-day-hour form, is past.
        assertEquals(-1, VipUtilsNew.getVipState());
        VipUtilsNew.setUserVip(2);
        assertEquals(1, VipUtilsNew.getVipState());
        RuntimeEnvironment.getApplication().getSharedPreferences("vip", Context.MODE_PRIVATE).edit()
                .putString("expiryDate", "2020-01-01 10").commit();
        assertEquals(0, VipUtilsNew.getVipState());

        // 25 hours apart across noon: more than a day.
        assertEquals(1, VipUtilsNew.compare_date("2024-01-02 12", "2024-01-01 11"));
        // 23 hours apart, less than a day, gives -1.
        assertEquals(-1, VipUtilsNew.compare_date("2024-01-02 10", "2024-01-01 11"));
    }

    @Test
    public void oldPurchaseScreenLoadsPricesAndPaysUnpaid() throws Exception {
        ThisVipActivity screen = Robolectric.buildActivity(ThisVipActivity.class).setup().get();
        TextView month = screen.findViewById(R.id.t_month);
        // The month price comes from the price server; the buy tap must end in the failure toast
        // and leave the state other than 1.
        assertTrue(Screens.idleUntil(() -> month.getText().toString().contains("9.9")));
        screen.findViewById(R.id.btn_buy).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("支付失败4000", ShadowToast.getTextOfLatestToast());
        assertTrue(VipUtilsNew.getVipState() != 1);
    }
}
