/*
 * Robolectric tests, with native graphics, of the clip and preview activities on videos that
 * ClipMedia renders with ffmpeg. Each test opens the clip screen with a "videoPath" extra and
 * drags the thumbnail borders to a range. It then checks the label, the preview's range and
 * playback, the cut file posted through EventBus, the minimum range, the cleanup after a failed
 * cut, or seeking by drag. One test starts from a home-tab recording and the video list to check
 * that path too.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavik.dailyscreen.activity.ClipPreViewActivity;
import com.eltavik.dailyscreen.activity.ClipVideoActivity;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.adapter.holder.VideoHolder;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.views.ThumbnailView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The clip screen as the video list opens it (extra "videoPath"): borders, preview, cut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipTest {

    /**
     * The end time label fills once the video is read, so the helper returns only after loading.
     */
    private ClipVideoActivity open(String path) throws Exception {
        Intent intent = new Intent().putExtra("videoPath", path);
        ClipVideoActivity activity = Robolectric.buildActivity(ClipVideoActivity.class, intent).setup().get();
        TextView end = activity.findViewById(R.id.endTimeText);
        assertTrue(Screens.idleUntil(() -> end.getText().length() > 0));
        return activity;
    }

    /**
     * Moves the left border to fromSec and the right one to toSec of a video of seconds; the track
     * is the strip minus two dp10 handles and dp3.
     */
    private void choose(ClipVideoActivity activity, float fromSec, float toSec, float seconds) {
        ThumbnailView borders = activity.findViewById(R.id.thumbnailView);
        // dp3 is truncated to whole pixels before it is added.
        float handles = activity.getResources().getDimension(R.dimen.dp10) * 2 + (int) activity.getResources().getDimension(R.dimen.dp3);
        float track = borders.getWidth() - handles;
        // The left border moves right from x 5 by its share of the track: with a 600 px track, 1 s
        // of 6 gives 5 + 100 = 105.
        ClipMedia.drag(borders, 5, 5 + track * fromSec / seconds);
        // The right border moves left from width - 5 by the part after toSec: 3 s of 6 on a 600 px
        // track moves it 300 px.
        ClipMedia.drag(borders, borders.getWidth() - 5, borders.getWidth() - 5 - track * (1 - toSec / seconds));
    }

    @Test
    public void clipWritesTheChosenRangeAndPostsIt() throws Exception {
        String source = ClipMedia.make("source.mp4", 6);
        ClipVideoActivity activity = open(source);
        // A 6 s source gives 15 thumbnails in the strip.
        assertEquals(15, ((LinearLayout) activity.findViewById(R.id.ll_thumbnail)).getChildCount());
        choose(activity, 1, 3, 6);
        String clipLabel = ((TextView) activity.findViewById(R.id.clipTimeText)).getText().toString();
        // Pixel rounding can put the chosen range on either side of 2 s, so both labels pass.
        assertTrue(clipLabel, clipLabel.equals("2s") || clipLabel.equals("1s"));
        Screens.capture(activity, "clip-chosen");

        // Registered before the click, so the post after the cut is not missed.
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            activity.findViewById(R.id.startClipText).performClick();
            // The activity finishes after a good cut.
            assertTrue(Screens.idleUntil(activity::isFinishing));
            assertEquals(1, updates.files.size());
            String[] posted = updates.files.get(0);
            assertTrue(posted[1].startsWith("剪辑视频"));
            // The output is DCIM/Camera/<posted name>.mp4, in the same directory as the source.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + posted[1] + ".mp4").getPath(), posted[0]);
            long chosen = Long.parseLong(posted[2]);
            // The posted length is within 60 ms of the chosen 2 s, and the file itself within 150
            // ms of the posted length.
            assertEquals(2000, chosen, 60);
            assertEquals(chosen, Long.parseLong(ClipMedia.probe(posted[0])[0]), 150);
        }
    }

    @Test
    public void aHomeTabRecordingClipsWithItsPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Static recording state is reset because statics outlive a test. A countdown of 0 starts
        // the recording at once.
        HomeTabPager.isStartRecord = false;
        ScreenRecordService.mediaType = ScreenRecordService.MediaType.STOP;
        ServiceUtils.isFinish = false;
        app.getSharedPreferences(HomeTabPager.SETTINGS_FILE, Context.MODE_PRIVATE).edit().putInt("countDownTime", 0).commit();
        // A 5 s recording made through the home tab; the call returns its path.
        String recorded = HomeRecordTest.recordPortrait(Robolectric.buildActivity(MainActivity.class).setup().get(), 5);

        MainActivity videos = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The video tab lists recordings, and item 0 must be the new recording for the path check
        // below.
        videos.findViewById(R.id.tab_video).performClick();
        RecyclerView list = videos.findViewById(R.id.video_list);
        assertTrue(Screens.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        ((VideoHolder) list.findViewHolderForAdapterPosition(0)).ll_jc.performClick();
        Intent next = shadowOf(videos).getNextStartedActivity();
        assertEquals(recorded, next.getStringExtra("videoPath"));
        ClipVideoActivity activity = open(recorded);
        // The copy's picture starts at a key frame: the range starts just before the one at 1 s.
        choose(activity, 0.97f, 3, 5);
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            activity.findViewById(R.id.startClipText).performClick();
            assertTrue(Screens.idleUntil(activity::isFinishing));
            String[] posted = updates.files.get(0);
            // The video stream's length, not the container's, must match the posted length within
            // 150 ms.
            assertEquals(Long.parseLong(posted[2]), ClipMedia.videoMs(posted[0]), 150);
        }
    }

    @Test
    public void previewPlaysOnlyTheChosenRange() throws Exception {
        ClipVideoActivity clip = open(ClipMedia.make("source.mp4", 6));
        choose(clip, 1, 3, 6);
        clip.findViewById(R.id.preBtn).performClick();
        Intent next = shadowOf(clip).getNextStartedActivity();
        // -1 is the default when an extra is missing, which would fail the checks below.
        int start = next.getIntExtra("videoStartTime", -1);
        int end = next.getIntExtra("videoEndTime", -1);
        ClipPreViewActivity preview = Robolectric.buildActivity(ClipPreViewActivity.class, next).setup().get();
        SeekBar bar = preview.findViewById(R.id.playSeekBar);
        // The seek bar spans only the range: for 1 s to 3 s its max is about 2000.
        assertTrue(Screens.idleUntil(() -> bar.getMax() == end - start));
        assertEquals(TimeUtil.timeString(end - start), ((TextView) preview.findViewById(R.id.endTimeText)).getText().toString());
        Screens.capture(preview, "clip-preview");

        PLVideoTextureView player = preview.findViewById(R.id.videoPlayView);
        assertTrue(player.isPlaying());
        // Playback starts at or after the range start.
        assertTrue(player.getCurrentPosition() >= start);
        // Played to the end of the range, it pauses and goes back to the range start.
        assertTrue(Screens.idleUntil(() -> !player.isPlaying() && player.getCurrentPosition() == start));
    }

    @Test
    public void bordersKeepAtLeastOneSecond() throws Exception {
        ClipVideoActivity activity = open(ClipMedia.make("source.mp4", 6));
        ThumbnailView borders = activity.findViewById(R.id.thumbnailView);
        // Dragging the right border to x 0 stops where the range keeps its minimum of one second.
        ClipMedia.drag(borders, borders.getWidth() - 5, 0);
        assertEquals("1s", ((TextView) activity.findViewById(R.id.clipTimeText)).getText().toString());
    }

    @Test
    public void aFailedCutRemovesItsFileAndStays() throws Exception {
        // An mp4 cannot take the PCM sound of this video as it is, so the copy fails after the
        // output file was opened.
        String source = ClipMedia.make("pcm.mkv", 3, "-f", "lavfi", "-i", "sine=duration=3", "-c:a", "pcm_s16le");
        ClipVideoActivity activity = open(source);
        File camera = new File(source).getParentFile();
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            activity.findViewById(R.id.startClipText).performClick();
            // Waits for the FFmpeg run to end, because a failed cut gives no EventBus post to wait
            // on.
            assertTrue(Screens.idleUntil(() -> !com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(activity).isFFmpegCommandRunning()));
            assertEquals(0, updates.files.size());
        }
        assertFalse(activity.isFinishing());
        // Only the source remains in the camera directory: the partial output was removed.
        assertEquals(1, camera.list().length);
        // The loading window goes and the user is told.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("剪辑失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDragWhilePlayingHoldsTheThumbAndSeeksThere() throws Exception {
        ClipVideoActivity activity = open(ClipMedia.make("source.mp4", 6));
        SeekBar bar = activity.findViewById(R.id.playSeekBar);
        PLVideoTextureView player = activity.findViewById(R.id.videoPlayView);
        assertTrue(player.isPlaying());
        float y = bar.getHeight() / 2f;
        // 80% across the seek bar's track between its paddings: for 6 s that is 4800 ms, give or
        // take 300.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.8f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        int dragged = bar.getProgress();
        assertEquals(4800, dragged, 300);
        // The finger rests on the bar past a tick of the one-second timer.
        Thread.sleep(1500);
        // Progress stays at the dragged value while the finger is down.
        assertEquals(dragged, bar.getProgress());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        // Releasing seeks the player to the dragged position, within 100 ms.
        assertEquals(dragged, player.getCurrentPosition(), 100);
    }

    @Test
    public void previewWithNoEndPlaysOnceThePlayerIsReady() throws Exception {
        Intent intent = new Intent().putExtra("videoPath", ClipMedia.make("source.mp4", 3));
        ClipPreViewActivity preview = Robolectric.buildActivity(ClipPreViewActivity.class, intent).setup().get();
        SeekBar bar = preview.findViewById(R.id.playSeekBar);
        PLVideoTextureView player = preview.findViewById(R.id.videoPlayView);
        // The bar's max must match the player's duration once that duration is known.
        assertTrue(Screens.idleUntil(() -> player.getDuration() > 0 && bar.getMax() == player.getDuration()));
        // A short pause so the player can begin after it becomes ready.
        Thread.sleep(300);
        assertTrue(player.isPlaying());
    }
}
