package com.cysano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.blankj.utilcode.util.SPStaticUtils;
import com.cysano.common.util.RemoteCommonConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * When the privacy dialog shows, and what agreeing and refusing do.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        com.eltavik.dailyscreen.Screens.awaitConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog show() {
        ShadowDialog.reset();
        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(activity, false, new RemoteCommonConfigUtil.RemoteCommonConfigCallback() {
            @Override
            public void onSure() {
                calls.add("sure");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aFirstRunWhereRefusingIsAllowedAsksUntilAgreed() {
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, false);
        SPStaticUtils.put(RemoteCommonConfigUtil.REMOTE_PRIVACY_POLICY_VERSION, 1);
        show().findViewById(R.id.tv_disagree).performClick();
        assertEquals(List.of("cancel"), calls);
        show().findViewById(R.id.tv_agree).performClick();
        assertEquals(List.of("cancel", "sure"), calls);
        assertNull(show());
        assertEquals(List.of("cancel", "sure", "sure"), calls);
    }

    @Test
    public void aNewPolicyVersionAsksAnExistingUserWhoMustAgree() {
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_FIRST_LAUNCHER, false);
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_PRIVACY_POLICY_AGREE, true);
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, true);
        SPStaticUtils.put(RemoteCommonConfigUtil.LOCAL_PRIVACY_POLICY_VERSION, 1);
        SPStaticUtils.put(RemoteCommonConfigUtil.REMOTE_PRIVACY_POLICY_VERSION, 2);
        Dialog dialog = show();
        dialog.findViewById(R.id.tv_disagree).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("需要同意隐私政策才能继续使用每日录屏", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("cancel"), calls);
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, SPStaticUtils.getInt(RemoteCommonConfigUtil.LOCAL_PRIVACY_POLICY_VERSION));
    }
}
