/*
 * Checks the customer-service path, which goes through the chat library's welcome screen: it
 * registers or signs in an IM user and forwards to the chat with the service account. visit()
 * builds that welcome screen, with the main screen's intent or none, and waits until it starts the
 * next screen; it returns that intent. The tests confirm the account through the IM client's own
 * state: the current user, the stored user entry and the registered name. The last test
 * instruments the welcome package so that the names it builds from the time follow the test's
 * clock.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import com.eltavik.dailyscreen.activity.MainActivity;
import jiguang.chat.Const;
import jiguang.chat.R;
import jiguang.chat.activity.ChatActivity;
import jiguang.chat.activity.WelcomeActivity;
import jiguang.chat.database.UserEntry;
import jiguang.chat.utils.SharePreferenceManager;

/**
 * The customer-service entry: the first visit registers and signs in an IM user and opens the
 * chat with the service account; the next visit goes straight there; a sent message shows and
 * is kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerServiceTest {

    static Intent visit() throws Exception {
        // With no intent, as a later visit would start it without the main screen.
        return visit(null);
    }

    static Intent visit(Intent intent) throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // peek leaves the intent in place so that getNextStartedActivity can return it. Signing in
        // happens asynchronously, so the looper is run until the welcome screen forwards.
        assertTrue(Screens.idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null));
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstVisitRegistersThenNextVisitGoesStraightToTheChat() throws Exception {
        // The test starts with no IM user signed in; the steps below are the ones for a first
        // visit.
        assertNull(JMessageClient.getMyInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The online-service entry is on the VIP tab, whose views may be built only after a looper
        // pass; this wait's result is not asserted.
        main.mTabbar.showabIndex(Constants.TAB_VIP_POS);
        Screens.idleUntil(() -> main.findViewById(com.eltavik.dailyscreen.R.id.tv_onlinekefu) != null);
        main.findViewById(com.eltavik.dailyscreen.R.id.tv_onlinekefu).performClick();
        // The privacy dialog shows unless this config and an earlier agreement let it pass.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(com.eltavik.dailyscreen.R.id.tv_agree).performClick();
        }
        // The click hands off to the welcome screen rather than opening the chat directly.
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        ShadowDialog.reset();
        Intent chat = visit(welcome);
        // A first visit shows a dialog while it registers.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("产品客服", chat.getStringExtra("conv_title"));
        assertEquals(Const.TARGET_ID_STR, chat.getStringExtra("targetId"));
        assertEquals(Const.TARGET_APP_KEY_STR, chat.getStringExtra("targetAppKey"));
        // The name the install registered must be the signed-in user and must also be stored in
        // the local user table.
        String name = SharePreferenceManager.getRegistrName();
        assertEquals(name, JMessageClient.getMyInfo().getUserName());
        assertNotNull(UserEntry.getUser(name, JMessageClient.getMyInfo().getAppKey()));

        // The second visit shows no dialog because the stored sign-in is reused and no
        // registration runs.
        ShadowDialog.reset();
        assertEquals(ChatActivity.class.getName(), visit().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSentMessageShowsAndIsKept() throws Exception {
        // The chat intent from a visit carries the service account extras that ChatActivity needs.
        Intent intent = visit();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("录屏没有声音");
        chat.findViewById(R.id.chat_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list);
        // Sending is asynchronous, so the looper runs until the list holds the one message. The
        // capture's text must show that message on screen.
        assertTrue(Screens.idleUntil(() -> list.getCount() == 1));
        assertTrue(Screens.capture(chat, "chat-sent").contains("录屏没有声音"));

        // A fresh chat screen with the same intent reads the conversation back, so the message
        // must survive the first screen's instance.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertEquals("录屏没有声音", ((ListView) again.findViewById(R.id.chat_list)).getItemAtPosition(0));
    }

    @Test
    public void theChatAccountTakesNoFixedPassword() throws Exception {
        // The visit registers this install's account, whose name is then known.
        visit();
        // Knowing the registered name is not enough: the password is this install's own.
        int[] code = {-1};
        JMessageClient.login(SharePreferenceManager.getRegistrName(), "1234", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                code[0] = responseCode;
            }
        });
        assertTrue(Screens.idleUntil(() -> code[0] != -1));
        assertTrue(code[0] != 0);
    }

    @Test
    @Config(instrumentedPackages = "jiguang.chat.activity")
    public void aFailedRegistrationClosesItsDialogAndTheNextVisitRegisters() throws Exception {
        // Someone else holds the name of this second (the screen's names read the test's clock),
        // so the first registration fails.
        JMessageClient.register(WelcomeActivity.getTime(), "other", null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // One idle runs the failing response: the loading dialog must close and no chat screen may
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // Moving the clock on one second gives the next visit a different name, so its
        // registration succeeds and forwards to the chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ChatActivity.class.getName(), visit().getComponent().getClassName());
    }
}
