package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltavik.dailyscreen.subtitles.AddBgMusicActivity;
import com.eltavik.dailyscreen.subtitles.AddSoundrecordingActivity;
import com.eltavik.dailyscreen.subtitles.YulanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The older screens that add music or a voice to a video (extra "url"); nothing starts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubtitlesTest {

    private static String resultOf(Activity activity) throws Exception {
        assertTrue(Screens.idleUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("result_path");
        assertTrue(new File(out).exists());
        return out;
    }

    @Test
    public void backgroundMusicIsCutToTheVideoAndMixedIn() throws Exception {
        DubMedia.tone("bg.mp3", 6);
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 3));
        AddBgMusicActivity activity = Robolectric.buildActivity(AddBgMusicActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.music_recycler);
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

    @Test
    public void voiceOverRecordsThroughTheVideoAndMixesIn() throws Exception {
        Intent intent = new Intent().putExtra("url", DubMedia.video("video.mp4", 2));
        AddSoundrecordingActivity activity = Robolectric.buildActivity(AddSoundrecordingActivity.class, intent).setup().get();
        activity.findViewById(R.id.startluyin).performClick();
        assertEquals("停止录音", ((TextView) activity.findViewById(R.id.startluyin)).getText().toString());
        // The take ends with the video; one at least as long is kept and can be previewed.
        View preview = activity.findViewById(R.id.btn_xiaoguoyulian);
        assertTrue(Screens.idleUntil(() -> preview.getVisibility() == View.VISIBLE));
        Screens.capture(activity, "voiceover-recorded");
        preview.performClick();
        activity.findViewById(R.id.btn_hecheng).performClick();

        String out = resultOf(activity);
        assertTrue(out.contains("录音视频"));
        assertEquals(2.0, DubMedia.toneEnd(out), 0.15);
    }

    @Test
    public void previewScreenOpens() throws Exception {
        YulanActivity activity = Robolectric.buildActivity(YulanActivity.class).setup().get();
        assertTrue(Screens.capture(activity, "yulan").contains("预览"));
    }
}
