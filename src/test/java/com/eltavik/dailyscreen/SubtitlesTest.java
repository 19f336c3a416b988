/*
 * Tests the screens that add background music or a recorded voice to a video passed as the "url"
 * extra, and that the preview screen opens. Input media come from the DubMedia helper. resultOf
 * waits for a screen to finish with RESULT_OK and a result_path to a file that exists. The added
 * tone must end at the video's length, within 0.15 s. leftWhileMerging leaves a screen after its
 * merge dialog shows, waits for the merged file in the cache folder, and returns any exceptions
 * thrown on other threads meanwhile. One more test feeds sound that cannot be cut and expects the
 * failure toast with the dialog dismissed.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltavik.dailyscreen.subtitles.AddBgMusicActivity;
import com.eltavik.dailyscreen.subtitles.AddSoundrecordingActivity;
import com.eltavik.dailyscreen.subtitles.YulanActivity;
import com.eltavik.dailyscreen.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import host.Probe;

/**
 * The older screens that add music or a voice to a video (extra "url"); nothing starts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlesTest {

    private static String resultOf(Activity activity) throws Exception {
        // The screen finishes on its own once the merge is done, so the test idles until
        // isFinishing.
        assertTrue(Screens.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("result_path");
        assertTrue(new File(out).exists());
        return out;
    }

    @Test
    public void backgroundMusicIsCutToTheVideoAndMixedIn() throws Exception {
        // The tone is 6 s against a 3 s video, so a tone ending at 3.0 s shows the music was cut
        // to the video.
        DubMedia.tone("bg.mp3", 6);
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 3));
        AddBgMusicActivity activity = Robolectric.buildActivity(AddBgMusicActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.music_recycler);
        // The music list fills in later, so the test idles until a row exists; the single tone
        // file must be its only entry.
        assertTrue(Screens.idleUntil(() -> list.getChildCount() > 0));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("bg.mp3", ((TextView) list.getChildAt(0).findViewById(R.id.tv_musicname)).getText().toString());
        list.getChildAt(0).performClick();
        Screens.capture(activity, "bgmusic-chosen");
        activity.findViewById(R.id.btn_hecheng).performClick();

        String out = resultOf(activity);
        assertTrue(out.contains("背景音视频"));
        assertEquals(3.0, DubMedia.toneEnd(out), 0.15);
    }

    /**
     * Leaves the screen once its merge has begun (its dialog, the last of the given number, shows),
     * waits until the merged file in the cache folder is whole, and returns what failed on other
     * threads meanwhile.
     */
    private static List<Throwable> leftWhileMerging(ActivityController<? extends Activity> screen, int dialogs, String folder) throws Exception {
        // The dialog count tells that the merge has begun: two distinct dialogs for the music
        // screen and three for the voice screen, the last one still showing.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getShownDialogs().stream().distinct().count() == dialogs
                && ShadowDialog.getLatestDialog().isShowing()));
        List<Throwable> failed = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are collected here instead of only being printed; the
        // previous handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed.add(e));
        try {
            // The folder is resolved before destroy, while the activity can still serve as a
            // context.
            File dir = new File(FileUtil.getDiskCacheDir(screen.get(), folder));
            screen.pause().stop().destroy();
            assertTrue(Screens.idleUntil(() -> {
                File[] files = dir.listFiles();
                // The merged file counts as whole only when it is the folder's one file and has a
                // measurable duration.
                return files != null && files.length == 1 && Probe.durationMs(files[0].getPath()) > 0;
            }));
            // This extra second lets late failures on other threads reach the handler before it is
            // restored.
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return failed;
    }

    @Test
    public void backgroundMusicScreenLeftWhileMerging() throws Exception {
        DubMedia.tone("bg.mp3", 6);
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 3));
        ActivityController<AddBgMusicActivity> screen = Robolectric.buildActivity(AddBgMusicActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.music_recycler);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        screen.get().findViewById(R.id.btn_hecheng).performClick();
        assertEquals(Collections.emptyList(), leftWhileMerging(screen, 2, "video"));
    }

    @Test
    public void backgroundMusicThatCannotBeCutIsReported() throws Exception {
        // WAV sound under an .mp3 name: the cut copies it into an MP3 file, which cannot hold it.
        File wav = new File(DubMedia.tone("pcm.wav", 6));
        // The rename must succeed, or the test would not be feeding the mismatched file.
        assertTrue(wav.renameTo(new File(wav.getParent(), "pcm.mp3")));
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 3));
        AddBgMusicActivity activity = Robolectric.buildActivity(AddBgMusicActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.music_recycler);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.btn_hecheng).performClick();
        String failed = activity.getString(R.string.addshibai);
        // String.valueOf turns a missing toast into "null", so the comparison fails instead of
        // throwing.
        assertTrue(Screens.idleUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After the failure the merge dialog must be dismissed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void voiceOverRecordsThroughTheVideoAndMixesIn() throws Exception {
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 2));
        AddSoundrecordingActivity activity = Robolectric.buildActivity(AddSoundrecordingActivity.class, intent).setup().get();
        activity.findViewById(R.id.startluyin).performClick();
        // Once recording, the button shows its stop text.
        assertEquals("停止录音", ((TextView) activity.findViewById(R.id.startluyin)).getText().toString());
        // The take ends with the video; one at least as long is kept and can be previewed.
        View preview = activity.findViewById(R.id.btn_xiaoguoyulian);
        assertTrue(Screens.idleUntil(() -> preview.getVisibility() == View.VISIBLE));
        Screens.capture(activity, "voiceover-recorded");
        preview.performClick();
        activity.findViewById(R.id.btn_hecheng).performClick();

        String out = resultOf(activity);
        assertTrue(out.contains("录音视频"));
        // The voice take is cut to the 2 s video, so the tone ends at 2.0 s within 0.15 s.
        assertEquals(2.0, DubMedia.toneEnd(out), 0.15);
    }

    @Test
    public void voiceOverScreenLeftWhileMerging() throws Exception {
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 2));
        ActivityController<AddSoundrecordingActivity> screen = Robolectric.buildActivity(AddSoundrecordingActivity.class, intent).setup();
        screen.get().findViewById(R.id.startluyin).performClick();
        View preview = screen.get().findViewById(R.id.btn_xiaoguoyulian);
        assertTrue(Screens.idleUntil(() -> preview.getVisibility() == View.VISIBLE));
        screen.get().findViewById(R.id.btn_hecheng).performClick();
        assertEquals(Collections.emptyList(), leftWhileMerging(screen, 3, "temp"));
    }

    @Test
    public void previewScreenOpens() throws Exception {
        YulanActivity activity = Robolectric.buildActivity(YulanActivity.class).setup().get();
        // capture returns the visible texts, and the preview title must be among them.
        assertTrue(Screens.capture(activity, "yulan").contains("预览"));
    }
}
