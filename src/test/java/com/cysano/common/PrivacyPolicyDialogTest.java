/*
 * Robolectric tests of RemoteCommonConfigUtil. show() opens its privacy dialog with flags preset
 * in SPStaticUtils and records which callback fires, while fetch() runs the real config download
 * against a local HttpServer. The dialog tests check when the dialog appears and what each button
 * leaves behind. The fetch tests check what is stored from a good answer and what is kept after an
 * error answer. The server is created on the first fetch and stopped after each test.
 */
package com.cysano.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPStaticUtils;
import com.cysano.common.util.RemoteCommonConfigUtil;
import com.eltavik.dailyscreen.DemoApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * When the privacy dialog shows, and what agreeing and refusing do; the config fetch it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyDialogTest {

    /**
     * Callback names in order, each "sure" or "cancel".
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private HttpServer server;
    /**
     * Counts the answers sent, so fetch can wait for the one it triggered.
     */
    private final AtomicInteger served = new AtomicInteger();
    /**
     * volatile because the server's handler thread reads the values the test thread sets.
     */
    private volatile int status;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        com.eltavik.dailyscreen.Screens.awaitConfig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Stops with no delay, so the next test can bind a fresh port.
            server.stop(0);
        }
    }

    private Dialog show() {
        // Reset so that the latest dialog can only come from this call.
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
        // Null covers two cases: no dialog was created, or one was already closed, as when the
        // callback runs without asking.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aFirstRunWhereRefusingIsAllowedAsksUntilAgreed() {
        // Refusing does not exit the app here, and the remote policy version is 1.
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, false);
        SPStaticUtils.put(RemoteCommonConfigUtil.REMOTE_PRIVACY_POLICY_VERSION, 1);
        // Refusing reports cancel and closes the dialog. The next show asks again because nothing
        // was agreed.
        show().findViewById(R.id.tv_disagree).performClick();
        assertEquals(List.of("cancel"), calls);
        show().findViewById(R.id.tv_agree).performClick();
        assertEquals(List.of("cancel", "sure"), calls);
        // Once the policy is agreed, no dialog opens and onSure is called straight away.
        assertNull(show());
        assertEquals(List.of("cancel", "sure", "sure"), calls);
    }

    @Test
    public void aNewPolicyVersionAsksAnExistingUserWhoMustAgree() {
        // A returning user who agreed to version 1 while version 2 is remote, with refusing set to
        // exit.
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_FIRST_LAUNCHER, false);
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_PRIVACY_POLICY_AGREE, true);
        SPStaticUtils.put(RemoteCommonConfigUtil.IS_EXIT_WHEN_DISAGREE_PRIVACY_POLICY, true);
        SPStaticUtils.put(RemoteCommonConfigUtil.LOCAL_PRIVACY_POLICY_VERSION, 1);
        SPStaticUtils.put(RemoteCommonConfigUtil.REMOTE_PRIVACY_POLICY_VERSION, 2);
        Dialog dialog = show();
        dialog.findViewById(R.id.tv_disagree).performClick();
        // Refusing here keeps the dialog open and shows the expected toast instead.
        assertTrue(dialog.isShowing());
        assertEquals("需要同意隐私政策才能继续使用每日录屏", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("cancel"), calls);
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores the remote version as the local one, so version 2 will not ask again.
        assertEquals(2, SPStaticUtils.getInt(RemoteCommonConfigUtil.LOCAL_PRIVACY_POLICY_VERSION));
    }

    /**
     * Fetches the config as the application does, from a server on this machine that answers with
     * this status and body, and waits until it has answered.
     */
    private void fetch(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        if (server == null) {
            // Port 0 lets the system pick a free port. One server is reused across the fetches in
            // a test.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            // The handler reads the current status and body fields, so a later fetch can change
            // the answer without a new server.
            server.createContext("/", exchange -> {
                byte[] answer = this.body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(this.status, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
                // Counted only after the body is written and closed.
                served.incrementAndGet();
            });
            server.start();
        }
        // Taken before the request, so the wait ends on this answer rather than an earlier one.
        int before = served.get();
        DemoApplication application = DemoApplication.sharedApplication;
        RemoteCommonConfigUtil.getInstance().getRemoteCommonConfig(application, "http://localhost:" + server.getAddress().getPort() + "/remote_config.json",
                application.getAssets(), DemoApplication.REMOTE_CONFIG_ASSET);
        // This waits for the answer only; storing it may come later, so the tests poll for the
        // stored result.
        assertTrue(com.eltavik.dailyscreen.Screens.idleUntil(() -> served.get() > before));
    }

    /**
     * A minimal config whose third-party name contains spaces.
     */
    private static final String CONFIG = "{\"data\": {\"privacyPolicyConfig\": {\"policyCode\": 1, \"isExitWhenDisagreePrivacyPolicy\": false},"
            + " \"allAdConfig\": [], \"thirdPartyLinkList\": [{\"thirdPartyCode\": \"diy\", \"thirdPartyName\": \"Screen Recorder Pro\","
            + " \"thirdPartyLink\": \"http://localhost/diy\", \"thirdPartyShow\": true}]}}";

    @Test
    public void aFetchedConfigKeepsTheSpacesInItsNames() throws Exception {
        fetch(200, CONFIG);
        // Parsing happens after the answer, so the test waits until the name appears.
        assertTrue(com.eltavik.dailyscreen.Screens.idleUntil(() -> !TextUtils.isEmpty(RemoteCommonConfigUtil.getInstance().getThirdPartyName("diy"))));
        assertEquals("Screen Recorder Pro", RemoteCommonConfigUtil.getInstance().getThirdPartyName("diy"));
    }

    @Test
    public void anErrorAnswerKeepsTheStoredConfig() throws Exception {
        fetch(200, CONFIG);
        assertTrue(com.eltavik.dailyscreen.Screens.idleUntil(() -> RemoteCommonConfigUtil.getInstance().getThirdPartyShow("diy")));
        // The config stored from the good answer, compared again after the error.
        String stored = SPStaticUtils.getString(RemoteCommonConfigUtil.REMOTE_CONFIG);
        fetch(500, "{\"code\": 500, \"msg\": \"server error\"}");
        // Polls up to 20 times at 100 ms, about 2 s, and leaves early if the stored string
        // changes.
        for (int i = 0; i < 20 && stored.equals(SPStaticUtils.getString(RemoteCommonConfigUtil.REMOTE_CONFIG)); i++) {
            Thread.sleep(100);
        }
        assertEquals(stored, SPStaticUtils.getString(RemoteCommonConfigUtil.REMOTE_CONFIG));
        // The parsed value still comes from the good config.
        assertTrue(RemoteCommonConfigUtil.getInstance().getThirdPartyShow("diy"));
    }
}
