/*
 * Robolectric tests that drive screen recording the way a user does. A start button is clicked,
 * the screen-capture consent is answered with a made-up projection token, and the looper is run
 * through the countdown. The test then builds ScreenRecordService itself from the intent the
 * activity started and reads back what it set on its MediaRecorder through the shadow. Stopping is
 * checked through the stopped-service record and the static ServiceUtils.fileStrs handoff. Other
 * tests cover the floating panel, the camera bubble, the water mask overlay and ScreenCapture's
 * rate and size helpers. These flows keep their state in static fields, so setUp resets them
 * before every test.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltavik.dailyscreen.WaterMask.WaterMaskService;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.record.ScreenCapture;
import com.eltavik.dailyscreen.service.CamerViewService;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.views.CamerWindow;
import com.eltavik.dailyscreen.xuanfuchuang.FloatWindowBigView;
import com.eltavik.dailyscreen.xuanfuchuang.FloatWindowSmallView;
import com.eltavik.dailyscreen.xuanfuchuang.MyWindowManager;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * The home tab's recording as a user makes it: start, the consent, the countdown, the service
 * recording through ScreenCapture, pause, stop and the handoff to My videos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRecordTest {

    /**
     * main is assigned by each test that builds MainActivity; startRecording reads it, so it has
     * to be set before that call.
     */
    Application app;
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests never answer a permission request, so audio, storage and overlay permission
        // are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Static recording state lives for the whole JVM, so it is put back to idle here: not
        // recording, media type STOP, and no finished file handed over.
        HomeTabPager.isStartRecord = false;
        ScreenRecordService.mediaType = ScreenRecordService.MediaType.STOP;
        ServiceUtils.isFinish = false;
        ServiceUtils.fileStrs = null;
        // MyWindowManager holds its floating windows in static fields; clearing them means each
        // test only sees windows added during its own setup.
        ReflectionHelpers.setStaticField(MyWindowManager.class, "smallWindow", null);
        ReflectionHelpers.setStaticField(MyWindowManager.class, "bigWindow", null);
    }

    /**
     * The consent's result as the system gives it: the projection token the app hands to
     * MediaProjectionManager. The host has no screen to capture, so the token only answers.
     */
    static Intent hostConsent() {
        // The same Binder is both the token stored in the extras and what asBinder returns, so
        // unwrapping it gives back this proxy.
        Binder token = new Binder();
        // The proxy answers every IMediaProjection call with a fixed value and needs no real
        // screen behind it.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(HomeRecordTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) return token;
                    Class<?> type = method.getReturnType();
                    // A boolean method gets TRUE and an int method gets 0; void methods and any
                    // other return type get null.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        // attachInterface makes queryLocalInterface return the proxy, so
        // IMediaProjection.Stub.asInterface(token) resolves it in-process without a transact.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // MediaProjectionManager reads the projection binder from the consent result under this
        // extra key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /**
     * Taps a start, gives the consent, waits out the countdown and runs the service it starts.
     */
    ServiceController<ScreenRecordService> startRecording(View start) throws Exception {
        start.performClick();
        // The click must have started the consent for a result; reading it here consumes it, so
        // later reads only see newer starts.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(consent);
        // Sending RESULT_OK with the made-up token back to the activity plays the user accepting
        // the consent.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, hostConsent());
        // The looper advances in 100 ms steps until any countdown ends; the wait gives up after
        // thirty seconds of real time.
        assertTrue(Screens.idleUntil(() -> HomeTabPager.isStartRecord));
        // Robolectric only records the service start and does not run it, so the extras are
        // checked first and the service is then built here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("code", 0));
        assertNotNull(started.getParcelableExtra("data"));
        // create runs first, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1);
    }

    /**
     * Records the given seconds from the home tab's portrait start, with the countdown already
     * off: the consent as the system gives it, the service run, then stop. The handed-over path.
     */
    static String recordPortrait(MainActivity main, int seconds) throws Exception {
        // Unlike startRecording, nothing here checks the consent or the started service; both are
        // assumed to happen.
        main.findViewById(R.id.btn_home_portrait).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                hostConsent());
        assertTrue(Screens.idleUntil(() -> HomeTabPager.isStartRecord));
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // The recording's length is the main looper's clock advanced by this call, not real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        main.findViewById(R.id.btn_home_stop).performClick();
        // fileStrs is read only after destroy, in the same order the first test checks it.
        service.destroy();
        return ServiceUtils.fileStrs[0];
    }

    static ShadowMediaRecorder recorder() {
        // This reads the capture the service holds in a static field, so it only works while a
        // created service is recording.
        Object capture = ReflectionHelpers.getStaticField(ScreenRecordService.class, "mScreenCapture");
        MediaRecorder recorder = ReflectionHelpers.getField(capture, "mediaRecorder");
        // The shadow keeps what the app set on the recorder (state, source, bit rate, frame rate,
        // size, output path) for the assertions.
        return shadowOf(recorder);
    }

    @Test
    public void homeStartRecordsWithTheSettingsAndStopHandsTheFileToMyVideos() throws Exception {
        // These settings are stored before MainActivity is built: "luyin" on, bit rate 5, 25 fps
        // and a 2-second countdown.
        app.getSharedPreferences(HomeTabPager.SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean("luyin", true).putFloat("bitRate", 5F).putInt("fpsRate", 25).putInt("countDownTime", 2).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_home_portrait).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, hostConsent());
        Screens.capture(main, "home-countdown");
        // During the 2-second countdown its text shows and recording has not begun, and at 1.5 s
        // it still has not.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_countdown).getVisibility());
        assertFalse(HomeTabPager.isStartRecord);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(HomeTabPager.isStartRecord);
        assertTrue(Screens.idleUntil(() -> HomeTabPager.isStartRecord));

        Intent started = shadowOf(app).getNextStartedService();
        // The portrait start asks the service for vertical recording.
        assertTrue(started.getBooleanExtra("isVerticalRecord", false));
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, started).create().startCommand(0, 1);
        assertEquals(ScreenRecordService.MediaType.START, ScreenRecordService.mediaType);
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // With "luyin" stored as true, audio is expected to come from the microphone.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // The stored 5F becomes 5 * 1024 * 1024 = 5,242,880, the same scaling
        // ScreenCapture.bitRate gives 1.5F in the last test.
        assertEquals(5 * 1024 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(25, recorder.getVideoFrameRate());
        // Portrait means the video is narrower than it is tall.
        assertTrue(recorder.getVideoWidth() < recorder.getVideoHeight());
        assertTrue(recorder.getOutputPath().startsWith(FileUtil.getAppDir(app)));

        // These three seconds of looper time are the recording, so the handed duration must fall
        // between 3000 and 3499 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.capture(main, "home-recording");
        main.findViewById(R.id.btn_home_stop).performClick();
        // The stop click calls stopService, but Robolectric does not run the service's teardown,
        // so the test destroys it itself.
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // fileStrs[0] is the full output path, [1] a tail of that path, and [2] the duration in
        // milliseconds as text.
        String[] handed = ServiceUtils.fileStrs;
        assertTrue(ServiceUtils.isFinish);
        assertEquals(recorder.getOutputPath(), handed[0]);
        assertTrue(handed[0].endsWith(handed[1]));
        long duration = Long.parseLong(handed[2]);
        assertTrue(duration >= 3000 && duration < 3500);
        // The file's own measured length must be within 200 ms of the duration the app reported.
        assertEquals(duration, host.Probe.durationMs(handed[0]), 200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_start).getVisibility());
    }

    /**
     * Returns the first view of the given type among those added to the application's
     * WindowManager, or null; tests use null to show a window was removed.
     */
    static <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Saves the panel as it shows, laid out at the size its window gets.
     */
    static void capturePanel(FloatWindowBigView panel, String name) throws Exception {
        // The panel is not laid out by an activity, so it is measured to its window's exact size
        // first; otherwise capture would fall back to 480 by 800.
        panel.measure(View.MeasureSpec.makeMeasureSpec(FloatWindowBigView.viewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(FloatWindowBigView.viewHeight, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());
        Screens.capture(panel, name);
    }

    static FloatWindowBigView openPanel() {
        // Clicking the small floating window hides it and adds the big panel as its own window.
        MyWindowManager.smallWindow.performClick();
        assertEquals(View.GONE, MyWindowManager.smallWindow.getVisibility());
        return window(FloatWindowBigView.class);
    }

    @Test
    public void floatingPanelStartsPausesAndStopsTheRecording() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up MainActivity leaves a small floating window on screen.
        assertNotNull(window(FloatWindowSmallView.class));
        FloatWindowBigView panel = openPanel();
        capturePanel(panel, "float-panel-idle");
        ServiceController<ScreenRecordService> service = startRecording(panel.findViewById(R.id.btn_hengstart));
        // Starting from the panel removes the panel and shows the small window again.
        assertEquals(null, window(FloatWindowBigView.class));
        assertEquals(View.VISIBLE, MyWindowManager.smallWindow.getVisibility());
        assertFalse(HomeTabPager.isVerticalRecord);
        // The panel's start records landscape: width greater than height.
        assertTrue(recorder().getVideoWidth() > recorder().getVideoHeight());

        openPanel().findViewById(R.id.btn_pause).performClick();
        assertEquals(ScreenRecordService.MediaType.PAUSE, ScreenRecordService.mediaType);
        // A "pauseScreen" event with true while already paused must leave the state at PAUSE.
        EventBus.getDefault().post(new MessageEvent("pauseScreen", true));
        assertEquals(ScreenRecordService.MediaType.PAUSE, ScreenRecordService.mediaType);
        panel = openPanel();
        capturePanel(panel, "float-panel-paused");
        // While paused, the pause label must show the expected resume text, and the same button
        // then resumes to START.
        assertEquals("继续录制", ((TextView) panel.findViewById(R.id.pauseText)).getText().toString());
        panel.findViewById(R.id.btn_pause).performClick();
        assertEquals(ScreenRecordService.MediaType.START, ScreenRecordService.mediaType);

        // The panel's stop both stops the service and brings MainActivity forward.
        openPanel().findViewById(R.id.stopLayout).performClick();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
        assertFalse(HomeTabPager.isStartRecord);
        assertTrue(ServiceUtils.isFinish);
        // After stopping, the small window's timer is back at "00:00".
        assertEquals("00:00", MyWindowManager.smallWindow.tv_time.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home_start).getVisibility());
    }

    @Test
    public void panelCameraButtonShowsTheCameraBubble() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The panel's back button stores isCamerView in "config" and starts CamerViewService,
        // whose create adds a CamerWindow that destroy removes.
        openPanel().findViewById(R.id.back).performClick();
        assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CamerViewService.class.getName(), started.getComponent().getClassName());
        ServiceController<CamerViewService> bubble = Robolectric.buildService(CamerViewService.class, started).create();
        assertNotNull(window(CamerWindow.class));
        bubble.destroy();
        assertEquals(null, window(CamerWindow.class));
    }

    @Test
    public void cameraBubbleOpensOneOfTwoFrontCameras() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Two front-facing cameras are registered at ids 0 and 1; the bubble must open id 0.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, front);
        ServiceController<CamerViewService> bubble = Robolectric.buildService(CamerViewService.class).create();
        TextureView preview = window(CamerWindow.class).findViewById(R.id.textureView);
        // No frame is drawn in the test, so the surface listener is called by hand with a 120 by
        // 160 texture, and the camera is expected open after it.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 120, 160);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        bubble.destroy();
    }

    @Test
    public void waterMaskShowsItsOverlayWhileStarted() {
        ServiceController<WaterMaskService> mask = Robolectric.buildService(WaterMaskService.class).create();
        // On create the service adds a FrameLayout overlay, and destroy removes it.
        assertNotNull(window(FrameLayout.class));
        mask.destroy();
        assertEquals(null, window(FrameLayout.class));
    }

    @Test
    public void autoRatesSizesAndPauseOnlyFromTheRightState() {
        int w = ScreenSizeUtils.screenWidth, h = ScreenSizeUtils.screenHeight;
        // For example, on a 720 by 1280 screen a -1 rate gives 3 * 921,600 = 2,764,800, and with
        // sharpness 2 stored a 0 rate gives 2 * 921,600.
        assertEquals(3 * w * h, ScreenCapture.bitRate(app, -1F));
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt(Constants.RECORD_SHARPNESS_SP, 2).commit();
        assertEquals(2 * w * h, ScreenCapture.bitRate(app, 0F));
        // An explicit rate is scaled by 1024 * 1024, so 1.5F gives 1,572,864.
        assertEquals((int) (1.5F * 1024 * 1024), ScreenCapture.bitRate(app, 1.5F));
        // A frame rate of -1 falls back to AUTO_FPS, while 60 passes through unchanged.
        assertEquals(ScreenCapture.AUTO_FPS, ScreenCapture.frameRate(-1));
        assertEquals(60, ScreenCapture.frameRate(60));
        int[] portrait = ScreenCapture.videoSize(true), landscape = ScreenCapture.videoSize(false);
        // The landscape size is the portrait size turned: portrait width equals landscape height.
        assertEquals(portrait[0], landscape[1]);
        assertTrue(portrait[0] < portrait[1]);
        // With no recording running (setUp left STOP), both pause and resume refuse and return
        // false.
        assertFalse(ScreenRecordService.pauseRecord());
        assertFalse(ScreenRecordService.resumeRecord());
    }
}
