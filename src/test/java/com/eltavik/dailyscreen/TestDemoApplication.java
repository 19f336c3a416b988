package com.eltavik.dailyscreen;

import android.content.pm.ProviderInfo;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import host.MediaStoreProvider;
import stubserver.AccountServer;
import stubserver.FeedbackServer;

/**
 * The application as Robolectric runs it in the tests and the start: first the stand-in servers
 * run on this machine and the host's parts that Robolectric lacks are registered, as the OS would
 * have them, then the app starts.
 */
public class TestDemoApplication extends DemoApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            FeedbackServer.start(getString(R.string.feedback_url));
            AccountServer.start();
        } catch (java.net.BindException e) {
            // Another run on this machine serves the port already.
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The servers stop with each test, and the screens' event subscriptions end, as the app's
     * process ends.
     */
    @Override
    public void afterTest(Method method) {
        FeedbackServer.stop();
        AccountServer.stop();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
