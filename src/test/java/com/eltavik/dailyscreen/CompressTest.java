/*
 * Exercises the compression screen through the same Parcelable bean the video list builds, using
 * clips made with ffmpeg in test storage. Each test starts signed out and with the reward-video
 * cache cleared. The VIP tests then write a login with a far-off expiry into "user_info". open()
 * waits until the player has filled in the end time, so every test acts on a ready screen. Results
 * are checked through the media-store posts that ClipMedia.Updates collects and through the files
 * under DCIM/Camera.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.cysano.common.util.Preferences;
import com.cysano.login.utils.ViewUtils;
import com.eltavik.dailyscreen.activity.CompressionActivity;
import com.eltavik.dailyscreen.bean.VideoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The compression screen as the video list opens it (Parcelable extra "videoBean"): the sizes, the
 * name dialog, the run through ffmpeg, and the gate for users who are not VIP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressTest {

    /**
     * Runs before each test, so a VIP login or a cached reward video from one test cannot change
     * the gate in the next.
     */
    @Before
    public void signedOut() {
        SPUtils.getInstance("user_info").clear();
        // This is a static field read through the class, so it is cleared here instead of being
        // assumed empty.
        com.cysano.common.AdManager.hasVideoAdCached.clear();
    }

    /**
     * A video with sound, about 560 kb/s.
     */
    private static String video(String name, int seconds) throws Exception {
        // Adds a sine sound track and encodes a small frame at high quality, so the source's
        // bitrate is high enough for the chosen target size to be reachable.
        return ClipMedia.make(name, seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds, "-vf", "scale=160:120", "-q:v", "2");
    }

    /**
     * Opens the screen with the bean the video list builds.
     */
    private static ActivityController<CompressionActivity> open(String path) throws Exception {
        File file = new File(path);
        long duration = Long.parseLong(ClipMedia.probe(path)[0]);
        VideoBean bean = new VideoBean(path, file.getName(), duration, file.length(), file.lastModified(), "");
        Intent intent = new Intent().putExtra("videoBean", bean);
        ActivityController<CompressionActivity> controller = Robolectric.buildActivity(CompressionActivity.class, intent).setup();
        TextView end = controller.get().findViewById(R.id.endTimeText);
        // The end time appears only once the player has read the file, so returning earlier would
        // leave the sizes and the bar unset.
        assertTrue(Screens.idleUntil(() -> end.getText().length() > 0));
        return controller;
    }

    /**
     * Writes a signed-in state whose expiry is far in the future; the tests that call this expect
     * the gate to let them straight through to the name dialog.
     */
    private static void vip() {
        SPUtils userInfo = SPUtils.getInstance("user_info");
        userInfo.put("isLogin", true);
        userInfo.put("isR", true);
        userInfo.put("timeExpire", "2099-01-01 00:00:00");
    }

    @Test
    public void compressesToTheChosenSizeAndPostsIt() throws Exception {
        vip();
        String source = video("source.mp4", 10);
        long original = new File(source).length();
        CompressionActivity activity = open(source).get();
        TextView chosen = activity.findViewById(R.id.compressionText);
        // The bar starts at 70% of the range above the floor, here 80% of the original size.
        assertTrue(chosen.getText().toString(), chosen.getText().toString().endsWith("(80%)"));
        assertFalse(((TextView) activity.findViewById(R.id.originalText)).getText().toString().isEmpty());

        // The bar runs from the floor to the original size: put it at half the original.
        AppCompatSeekBar bar = activity.findViewById(R.id.compressionSeekbar);
        // The bar's maximum is the original size minus the floor, so the floor is found by
        // subtracting. For example, with an original of 900000 bytes and a maximum of 600000, the
        // floor is 300000.
        long floor = original - bar.getMax();
        // In that example, half the original is 450000, which is progress 150000. Setting the
        // progress runs the bar's listener, which rewrites the chosen-size text.
        bar.setProgress((int) (original / 2 - floor));
        assertTrue(chosen.getText().toString(), chosen.getText().toString().endsWith("(50%)"));
        Screens.capture(activity, "compress-chosen");

        // Because vip() was called, the click goes straight to the name dialog, which offers a
        // default name built from the source's name.
        activity.findViewById(R.id.startCompressBtn).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        EditText name = names.findViewById(R.id.fileNameEditText);
        assertTrue(name.getText().toString().startsWith("压缩视频_source_"));
        name.setText("source");
        assertEquals("该名称已经存在", ((TextView) names.findViewById(R.id.contentText)).getText().toString());
        assertFalse(names.findViewById(R.id.saveBtn).isEnabled());
        name.setText("half");
        assertTrue(names.findViewById(R.id.saveBtn).isEnabled());

        // The collector records every media-store post made while it is open; try-with-resources
        // closes it even when an assert fails.
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            names.findViewById(R.id.saveBtn).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals("正在压缩", ((TextView) progress.findViewById(R.id.titleText)).getText().toString());
            // The screen finishes itself only after the compressed file is written and posted.
            assertTrue(Screens.idleUntil(activity::isFinishing));
            assertTrue(((TextView) progress.findViewById(R.id.progressText)).getText().toString().endsWith("%"));
            assertEquals(1, updates.files.size());
            File out = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/half.mp4");
            assertEquals(out.getPath(), updates.files.get(0)[0]);
            // The target was half the original; allowing up to 60% leaves room for the encoder's
            // overshoot.
            assertTrue(out.length() > 0 && out.length() < original * 0.6);
        }
    }

    @Test
    public void cancelStopsFfmpegAndRemovesThePartialFile() throws Exception {
        vip();
        // A 60-second clip keeps ffmpeg running long enough to cancel it partway through.
        CompressionActivity activity = open(video("long.mp4", 60)).get();
        activity.findViewById(R.id.startCompressBtn).performClick();
        Dialog names = ShadowDialog.getLatestDialog();
        ((EditText) names.findViewById(R.id.fileNameEditText)).setText("cancelled");
        File out = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/cancelled.mp4");
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            names.findViewById(R.id.saveBtn).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            TextView percent = progress.findViewById(R.id.progressText);
            // Waiting until the progress moves off 0% means ffmpeg has started and already created
            // the output file.
            assertTrue(Screens.idleUntil(() -> !percent.getText().toString().equals("0%")));
            assertTrue(out.exists());
            progress.findViewById(R.id.cancelBtn).performClick();
            // ffmpeg runs as a child process of the test JVM, so cancelling must make every
            // descendant whose command ends in "ffmpeg" go away.
            assertTrue(Screens.idleUntil(() -> ProcessHandle.current().descendants()
                    .noneMatch(p -> p.info().command().orElse("").endsWith("ffmpeg"))));
            // An extra second of main-looper time lets the work that runs after the process ends
            // delete the file and close the dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(out.exists());
            assertFalse(progress.isShowing());
            // A cancelled run posts nothing and leaves the screen open for another try.
            assertTrue(updates.files.isEmpty());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void freeUsesAndUnlockPassTheGateThenRewardVideosUnlock() throws Exception {
        // This test does not call vip(), so the user is signed out for the whole gate.
        String source = video("source.mp4", 10);
        ActivityController<CompressionActivity> controller = open(source);
        View start = controller.get().findViewById(R.id.startCompressBtn);

        // Fewer uses than VipHelper.getFrequency(): the name dialog.
        Preferences.getSharedPreference().putValue("conversionIndex", 2);
        // The gate is checked on each click, so the same button is reused while the stored
        // counters change between clicks.
        start.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fileNameEditText));
        ShadowDialog.getLatestDialog().dismiss();

        // Unlocked by reward videos: the name dialog.
        Preferences.getSharedPreference().putValue("conversionIndex", 3);
        Preferences.getSharedPreference().putValue("gold_unlock", true);
        start.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fileNameEditText));
        ShadowDialog.getLatestDialog().dismiss();

        // Past the free uses: the VIP dialog. Its VIP row signs in; the sign-in dialog closes
        // when the login is told, and the signed-in user, not VIP, still meets the gate.
        Preferences.getSharedPreference().putValue("gold_unlock", false);
        start.performClick();
        // The dialog is dismissed before each new click, so getLatestDialog here is the VIP dialog
        // opened by this click.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_hasvip).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.iv_alilogin).performClick();
        // The login dialog closes only after the login result arrives on the looper, so the test
        // waits for both the login and the closing.
        assertTrue(Screens.idleUntil(() -> ViewUtils.isLogin() && !login.isShowing()));
        // Each reward video watched counts down to the unlock.
        start.performClick();
        // The button's label counts the reward videos still needed, 3, then 2, then 1. Each watch
        // lowers the number shown in the next dialog the screen opens.
        for (int left = 3; left > 0; left--) {
            Dialog vip = ShadowDialog.getLatestDialog();
            TextView watch = vip.findViewById(R.id.cancel_btn);
            assertEquals("观看视频（" + left + "）", watch.getText().toString());
            watch.performClick();
            // Two seconds of looper time lets the reward video's delayed callbacks run before the
            // screen is paused and resumed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The reward video's screen covers this one, then closes.
            controller.pause().resume();
        }
        // After the third video the screen shows the unlock toast, stores the unlock and opens the
        // name dialog without another click.
        assertEquals(" 解锁成功 ", ShadowToast.getTextOfLatestToast());
        assertEquals(true, Preferences.getSharedPreference().getValue("gold_unlock", false));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fileNameEditText));
    }

    @Test
    public void aVideoThatNeedsNoCompressionIsToldAndClosed() throws Exception {
        // The default clip has no sound track and a small bitrate, so the screen judges it too
        // small to compress.
        String path = ClipMedia.make("small.mp4", 4);
        File file = new File(path);
        VideoBean bean = new VideoBean(path, file.getName(), 4000, file.length(), file.lastModified(), "");
        CompressionActivity activity = Robolectric.buildActivity(CompressionActivity.class,
                new Intent().putExtra("videoBean", bean)).setup().get();
        assertEquals("该视频文件无需压缩", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
