/*
 * Covers dubbing a video with music: picking a track in the music picker, trimming and looping it
 * in the trim dialog, and saving the mix. Media is made with ffmpeg in external storage through
 * DubMedia and ClipMedia. Each saved file is measured with ClipMedia.probe and DubMedia.toneEnd,
 * so the tests check what was written and not only what the screen shows. The helpers build on
 * each other: open() waits for playback, chosen() feeds a picker result, trimDialog() reopens a
 * chosen track in the dialog, and save() mixes and returns the posted path. The later tests drive
 * the picker's list and search rows, most of them with a player that reports errors for calls made
 * in the wrong state.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavik.dailyscreen.activity.PeiyinVideoActivity;
import com.eltavik.dailyscreen.activity.SelectMusicActivity;
import com.eltavik.dailyscreen.utils.FileUtils;
import com.eltavik.dailyscreen.views.ThumDialogClipMusicView;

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
 * Dubbing as the video list opens it (extras "videoPath", "videoId"): pick music, trim it, save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DubTest {

    private PeiyinVideoActivity open(String video) throws Exception {
        Intent intent = new Intent().putExtra("videoPath", video).putExtra("videoId", "1");
        PeiyinVideoActivity activity = Robolectric.buildActivity(PeiyinVideoActivity.class, intent).setup().get();
        TextView end = activity.findViewById(R.id.endPlayTimeText);
        // The end time is filled in only once the player has read the video, so the controls are
        // ready when this returns.
        assertTrue(Screens.idleUntil(() -> end.getText().length() > 0));
        return activity;
    }

    /**
     * The picker hands back this track (result 1, "musicPath") and the track gets ready.
     */
    private void chosen(PeiyinVideoActivity activity, String music) throws Exception {
        activity.findViewById(R.id.addMusic).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("musicPath", music));
        // The mix button becomes visible only after the returned track has been loaded.
        assertTrue(Screens.idleUntil(() -> activity.findViewById(R.id.startMixImage).getVisibility() == View.VISIBLE));
    }

    /**
     * The trim dialog of a track already chosen.
     */
    private Dialog trimDialog(PeiyinVideoActivity activity) throws Exception {
        // With a track already chosen, the same button opens the trim dialog instead of the
        // picker.
        activity.findViewById(R.id.addMusic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View strip = dialog.findViewById(R.id.thumbnailView);
        // Drags are computed from the strip's width, so the test waits until the strip has been
        // laid out.
        assertTrue(Screens.idleUntil(() -> strip.getWidth() > 0));
        return dialog;
    }

    /**
     * Saves and returns the written file's path.
     */
    private String save(PeiyinVideoActivity activity) throws Exception {
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            activity.findViewById(R.id.startMixImage).performClick();
            assertTrue(Screens.idleUntil(activity::isFinishing));
            assertEquals(1, updates.files.size());
            String[] posted = updates.files.get(0);
            // posted[1] is the written name, which starts with the dubbing prefix; the path must
            // be DCIM/Camera under that name with ".mp4".
            assertTrue(posted[1].startsWith("配音"));
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + posted[1] + ".mp4").getPath(), posted[0]);
            return posted[0];
        }
    }

    @Test
    public void dubWithAPickedTrackTrimmedToTwoSeconds() throws Exception {
        String tone = DubMedia.tone("tone.mp3", 3);
        // The second tone gives the picker two rows. Listed by name in descending order, tone.mp3
        // comes before beep.mp3, so it is row 0.
        DubMedia.tone("beep.mp3", 1);
        PeiyinVideoActivity activity = open(DubMedia.video("video.mp4", 4));

        // 添加音乐 opens the picker, which lists the device's audio by name, descending.
        activity.findViewById(R.id.addMusic).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectMusicActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1000, next.requestCode);
        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class, next.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.musicRecycler);
        assertTrue(Screens.idleUntil(() -> list.getChildCount() == 2));
        View row = list.getChildAt(0);
        assertEquals("tone.mp3", ((TextView) row.findViewById(R.id.musicText)).getText().toString());
        row.findViewById(R.id.playMusicLayout).performClick();
        // Once playback starts, the row's icon changes to the stop drawable; the check compares
        // the drawable's resource id.
        assertTrue(Screens.idleUntil(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.playMusicImage))
                .getDrawable()).getCreatedFromResId() == R.drawable.icon_music_stop));
        Screens.capture(picker, "dub-picker");
        list.getChildAt(0).findViewById(R.id.addMusicLayout).performClick();
        // Adding a row finishes the picker with result code 1 and the full path of that track.
        assertTrue(picker.isFinishing());
        assertEquals(1, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(tone, result.getStringExtra("musicPath"));

        // Hands the picker's actual result back to the dubbing screen, as the platform would on
        // return.
        shadowOf(activity).receiveResult(next.intent, 1, result);
        assertTrue(Screens.idleUntil(() -> activity.findViewById(R.id.startMixImage).getVisibility() == View.VISIBLE));
        assertEquals("tone.mp3", ((TextView) activity.findViewById(R.id.removeMusicText)).getText().toString());
        Screens.capture(activity, "dub-music");

        // Tapped again it opens the trim dialog: the music ends at 2 s of 3 and plays once.
        Dialog dialog = trimDialog(activity);
        ThumDialogClipMusicView strip = dialog.findViewById(R.id.thumbnailView);
        // The two handle dimensions are converted to pixels and truncated separately, then added.
        // The strip's width minus this sum is the length that the track's time maps onto.
        int handles = (int) activity.getResources().getDimension(R.dimen.dp20) + (int) activity.getResources().getDimension(R.dimen.dp3);
        // For example, with a 300 px strip and 30 px of handles, the end goes to 30 + 270 * 2/3 =
        // 210 px, which is 2 s of the 3-second track.
        float endAt = handles + (strip.getWidth() - handles) * 2 / 3f;
        // The drag starts 5 px inside the right edge, where the end handle sits, and keeps the
        // same 5 px offset, so the handle lands at endAt.
        ClipMedia.drag(strip, strip.getWidth() - 5, endAt - 5);
        assertEquals("00:02.0", ((TextView) dialog.findViewById(R.id.endTimeText)).getText().toString());
        // Looping starts on, as loopedMusicFillsTheVideo shows, so this click makes the music play
        // once.
        dialog.findViewById(R.id.loopingSwitch).performClick();
        Screens.capture(dialog.getWindow().getDecorView(), "dub-trim");
        dialog.findViewById(R.id.defineBtn).performClick();

        String saved = save(activity);
        // The saved file keeps the video's 4 s, within 150 ms, while its sound falls silent at the
        // trimmed 2 s.
        assertEquals(4000, Long.parseLong(ClipMedia.probe(saved)[0]), 150);
        assertEquals(2.0, DubMedia.toneEnd(saved), 0.15);
    }

    @Test
    public void loopedMusicFillsTheVideo() throws Exception {
        PeiyinVideoActivity activity = open(DubMedia.video("video.mp4", 4));
        chosen(activity, DubMedia.tone("short.mp3", 1.5));
        // With looping left on, the 1.5-second tone repeats, so no silence is found and toneEnd
        // returns the whole 4 s.
        assertEquals(4.0, DubMedia.toneEnd(save(activity)), 0.15);
    }

    @Test
    public void unloopedMusicPlaysOnce() throws Exception {
        PeiyinVideoActivity activity = open(DubMedia.video("video.mp4", 4));
        chosen(activity, DubMedia.tone("short.mp3", 1.5));
        Dialog dialog = trimDialog(activity);
        // Turning looping off means the 1.5-second tone plays once, so silence starts at 1.5 s.
        dialog.findViewById(R.id.loopingSwitch).performClick();
        dialog.findViewById(R.id.defineBtn).performClick();
        assertEquals(1.5, DubMedia.toneEnd(save(activity)), 0.15);
    }

    @Test
    public void aNewTrackIsNotCutWhereTheRemovedOneWas() throws Exception {
        PeiyinVideoActivity activity = open(DubMedia.video("video.mp4", 4));
        chosen(activity, DubMedia.tone("tone.mp3", 4));
        // The music starts at 2 s of 4; then it is removed and a shorter track picked.
        Dialog dialog = trimDialog(activity);
        ThumDialogClipMusicView strip = dialog.findViewById(R.id.thumbnailView);
        int handles = (int) activity.getResources().getDimension(R.dimen.dp20) + (int) activity.getResources().getDimension(R.dimen.dp3);
        // Drags the start handle from x = 5 by half the mapped length; for the 4-second track that
        // is 2 s.
        ClipMedia.drag(strip, 5, 5 + (strip.getWidth() - handles) / 2f);
        assertEquals("00:02.0", ((TextView) dialog.findViewById(R.id.startTimeText)).getText().toString());
        dialog.findViewById(R.id.defineBtn).performClick();
        activity.findViewById(R.id.removeMusicImage).performClick();
        chosen(activity, DubMedia.tone("short.mp3", 1.5));
        // The new 1.5-second track is looped from its own start and fills the 4 s. If the old
        // 2-second start were still applied, the sound would stop earlier.
        assertEquals(4.0, DubMedia.toneEnd(save(activity)), 0.15);
    }

    @Test
    public void playbackGoesOnWhenTheScreenComesBack() throws Exception {
        // A 20-second video is long enough for the bar to move both before and after the pause
        // without reaching its end.
        Intent intent = new Intent().putExtra("videoPath", DubMedia.video("video.mp4", 20)).putExtra("videoId", "1");
        ActivityController<PeiyinVideoActivity> screen = Robolectric.buildActivity(PeiyinVideoActivity.class, intent).setup();
        SeekBar bar = screen.get().findViewById(R.id.playSeekBar);
        assertTrue(Screens.idleUntil(() -> bar.getProgress() > 0));
        screen.pause().resume();
        int at = bar.getProgress();
        // The bar follows the video again before it ends.
        assertTrue(Screens.idleUntil(() -> bar.getProgress() > at && bar.getProgress() < bar.getMax()));
    }

    @Test
    public void aFailedStepLeavesNoPartialFile() throws Exception {
        // ffmpeg reads this WAV's header but has no decoder for its sound, so looping it fails
        // after the output was opened.
        String wav = DubMedia.tone("odd.wav", 2);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(wav, "rw")) {
            file.seek(20);
            file.write(new byte[]{0x34, 0x12});
        }
        // The changed file is still accepted as a track, so the failure comes only during the
        // save.
        PeiyinVideoActivity activity = open(DubMedia.video("video.mp4", 4));
        chosen(activity, wav);
        activity.findViewById(R.id.startMixImage).performClick();
        // The screen reports the failure with a toast and stays open instead of finishing.
        assertTrue(Screens.idleUntil(() -> "跳转音频时长失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(activity.isFinishing());
        File cache = new File(FileUtils.getDiskCacheDir(activity), "VideoMixAudio");
        // The mixing cache folder must be empty, so the step that failed left no intermediate file
        // behind.
        assertEquals(0, cache.list().length);
    }

    /**
     * The picker, its player answering a call in the wrong state with an error, as the device's does.
     */
    private static SelectMusicActivity strictPicker() {
        // The property is set only while the activity is built, so this picker's player uses the
        // stricter behavior. The finally block clears it so other tests keep the default.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            return Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    /**
     * Taps play on the first row, once it shows this track; true when a moment on it still shows playing.
     */
    private static boolean plays(RecyclerView list, String name) throws Exception {
        // Search results load asynchronously and rows are reused, so the test waits until row 0
        // shows the expected name before tapping it.
        assertTrue(Screens.idleUntil(() -> list.getChildCount() > 0
                && name.equals(((TextView) list.getChildAt(0).findViewById(R.id.musicText)).getText().toString())));
        list.getChildAt(0).findViewById(R.id.playMusicLayout).performClick();
        // Half a second of looper time lets a wrong-state error arrive; such an error would put
        // the icon back to play, making the check below return false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.playMusicImage)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_music_stop;
    }

    @Test
    public void aSearchRowPlaysTheTrackItShows() throws Exception {
        DubMedia.tone("ab.mp3", 5);
        // Both names contain "b". In descending name order, b.mp3 is the first search row.
        DubMedia.tone("b.mp3", 5);
        SelectMusicActivity picker = strictPicker();
        RecyclerView results = picker.findViewById(R.id.searchRecycler);
        EditText search = picker.findViewById(R.id.searchEditText);
        picker.findViewById(R.id.showSearch).performClick();
        search.setText("b");
        assertTrue(plays(results, "b.mp3"));
        // Other text puts another track in the same row.
        search.setText("a");
        assertTrue(plays(results, "ab.mp3"));
        // Closing the search stops it; searched again, the row plays again.
        picker.findViewById(R.id.closeSearch).performClick();
        picker.findViewById(R.id.showSearch).performClick();
        search.setText("a");
        assertTrue(plays(results, "ab.mp3"));
    }

    @Test
    public void aListRowPlaysAgainAfterASearchRowPlayed() throws Exception {
        DubMedia.tone("ab.mp3", 5);
        DubMedia.tone("b.mp3", 5);
        SelectMusicActivity picker = strictPicker();
        RecyclerView list = picker.findViewById(R.id.musicRecycler);
        // The main list is also in descending order, so b.mp3 is its first row.
        assertTrue(plays(list, "b.mp3"));
        picker.findViewById(R.id.showSearch).performClick();
        ((EditText) picker.findViewById(R.id.searchEditText)).setText("a");
        // The search row must play even though a list row played before it in the same picker.
        assertTrue(plays(picker.findViewById(R.id.searchRecycler), "ab.mp3"));
        picker.findViewById(R.id.closeSearch).performClick();
        // After the search closes, the list row must play again.
        assertTrue(plays(list, "b.mp3"));
    }

    @Test
    public void searchMatchesPartOfTheNameInAnyCase() throws Exception {
        DubMedia.tone("Love Song.mp3", 1);
        DubMedia.tone("rain.mp3", 1);
        // "LOV" matches "Love Song.mp3" and "glove.wav" regardless of case, but not "rain.mp3".
        DubMedia.tone("glove.wav", 1);
        SelectMusicActivity picker = Robolectric.buildActivity(SelectMusicActivity.class).setup().get();
        picker.findViewById(R.id.showSearch).performClick();
        ((EditText) picker.findViewById(R.id.searchEditText)).setText("LOV");
        RecyclerView results = picker.findViewById(R.id.searchRecycler);
        assertTrue(Screens.idleUntil(() -> results.getChildCount() == 2));
        // While results are shown, the main list is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.musicRecycler).getVisibility());
        assertEquals("glove.wav", ((TextView) results.getChildAt(0).findViewById(R.id.musicText)).getText().toString());
        results.getChildAt(1).findViewById(R.id.addMusicLayout).performClick();
        // glove.wav is row 0, so row 1 is Love Song.mp3; adding it must return that track's path.
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("musicPath").endsWith("Love Song.mp3"));
    }
}
