/*
 * Drives the trim editor, the trimmer and the cut screen under Robolectric, starting each with an
 * intent whose "fileUrl" extra is a clip that ClipMedia.make writes to disk. Each test then waits
 * on the main looper with Screens.idleUntil until the screen shows it has read the clip, and only
 * then drags, taps or closes. The editor tests drag the range bar and check the saved file, the
 * entry ClipMedia.Updates collects and where the lower bar seeks. The trimmer test turns the cut
 * and checks the new file and the app's video database, and the last test checks that closing the
 * cut screen stops its player.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavik.dailyscreen.activity.EditActivity;
import com.eltavik.dailyscreen.activity.TrimmerActivity;
import com.eltavik.dailyscreen.activity.VideoCutActivity;
import com.eltavik.dailyscreen.views.caijianview.RangeSeekBarView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The trim editors, started by intent with the extras their code reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimTest {

    @Test
    public void editorCutsTheRangeAndSavesIt() throws Exception {
        // ClipMedia.make takes a name and a length in seconds and returns the path; a 12 s clip
        // makes each second one twelfth of the range bar's width.
        String source = ClipMedia.make("long.mp4", 12);
        Intent intent = new Intent().putExtra("fileUrl", source);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        TextView total = activity.findViewById(R.id.tv_zongjitime);
        // The total label reads 00:00:12 only after the editor has loaded the clip, so the range
        // bar has been laid out and has a width before the drag below.
        assertTrue(Screens.idleUntil(() -> "00:00:12".equals(total.getText().toString())));

        RangeSeekBarView range = activity.findViewById(R.id.timeLineBar);
        // Drags the left handle from x 0 by 2.5 seconds' worth of pixels: on a 600 px bar that is
        // 50 px per second and 125 px, leaving 12 - 2.5 = 9.5 s selected, which the label shows as
        // 00:00:10.
        float pixelsPerSecond = range.getWidth() / 12f;
        ClipMedia.drag(range, 0, pixelsPerSecond * 2.5f);
        assertEquals("00:00:10", total.getText().toString());
        Screens.capture(activity, "edit-chosen");

        // Try-with-resources closes Updates even when an assertion fails; each entry it collects
        // is read below as a path, a name and a duration in milliseconds.
        try (ClipMedia.Updates updates = new ClipMedia.Updates()) {
            activity.findViewById(R.id.btn_cut).performClick();
            // The screen finishing is the sign that the cut is written and the entry posted.
            assertTrue(Screens.idleUntil(activity::isFinishing));
            assertEquals(1, updates.files.size());
            String[] posted = updates.files.get(0);
            assertTrue(posted[1].startsWith("编辑完成"));
            // The saved file is expected in external DCIM/Camera under the posted name plus .mp4.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + posted[1] + ".mp4").getPath(), posted[0]);
            // The posted duration must match the written file within 150 ms and the 9500 ms
            // selection within 60 ms.
            assertEquals(Long.parseLong(posted[2]), Long.parseLong(ClipMedia.probe(posted[0])[0]), 150);
            assertEquals(9500, Long.parseLong(posted[2]), 60);
        }
    }

    @Test
    public void trimmerRotatesTheCutIntoANewFile() throws Exception {
        String source = ClipMedia.make("turn.mp4", 3);
        // Besides the clip path, the trimmer gets a videoid extra of 1.
        Intent intent = new Intent().putExtra("fileUrl", source).putExtra("videoid", 1);
        TrimmerActivity activity = Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
        TextView time = activity.findViewById(R.id.trimmer_time);
        // The time label filling in is the sign that the clip is loaded before the rotate and
        // finish taps.
        assertTrue(Screens.idleUntil(() -> time.getText().length() > 0));
        // One left turn, then finish: exactly one new file is expected in external DailyScreen,
        // named with the rotation prefix, and the source clip must remain.
        activity.findViewById(R.id.trimmer_rotate_left).performClick();
        Screens.capture(activity, "trimmer");
        activity.findViewById(R.id.trimmer_finish).performClick();
        assertTrue(Screens.idleUntil(activity::isFinishing));

        File[] rotated = new File(Environment.getExternalStorageDirectory(), "DailyScreen").listFiles();
        assertEquals(1, rotated.length);
        assertTrue(rotated[0].getName().startsWith("旋转视频"));
        String[] info = ClipMedia.probe(rotated[0].getPath());
        // After the turn, probe's second and third fields are expected to read 48 and 64.
        assertEquals("48", info[1]);
        assertEquals("64", info[2]);
        assertTrue(new File(source).exists());
        // Each video the editors stored is still on disk: the cut that was turned is not kept.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("videolist.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT filepath FROM videolist", null)) {
            assertEquals(1, rows.getCount());
            while (rows.moveToNext()) {
                // The row's path is the failure message, so a failure names the missing file.
                assertTrue(rows.getString(0), new File(rows.getString(0)).exists());
            }
        }
    }

    @Test
    public void editorsLowerBarSeeksWithinTheSelection() throws Exception {
        String source = ClipMedia.make("long.mp4", 12);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("fileUrl", source)).setup().get();
        TextView total = activity.findViewById(R.id.tv_zongjitime);
        assertTrue(Screens.idleUntil(() -> "00:00:12".equals(total.getText().toString())));
        RangeSeekBarView range = activity.findViewById(R.id.timeLineBar);
        ClipMedia.drag(range, 0, range.getWidth() / 12f * 2.5f);

        SeekBar bar = activity.findViewById(R.id.yidongseekbar);
        ClipMedia.drag(bar, bar.getPaddingLeft(), bar.getWidth() / 2f);
        // The lower bar spans only the selection, so its max is the selection length and the
        // selection start is 12000 minus it: after the 2.5 s drag the max is near 9500 and the
        // start near 2500, above 2000.
        long start = 12000 - bar.getMax();
        assertTrue(start > 2000);
        PLVideoTextureView player = activity.findViewById(R.id.video_loader);
        // The player is expected at start plus progress within 50 ms, while the label drops the
        // part-second: progress 4750 shows 00:00:04.
        assertEquals(start + bar.getProgress(), player.getCurrentPosition(), 50);
        assertEquals(String.format("00:00:%02d", bar.getProgress() / 1000), ((TextView) activity.findViewById(R.id.tv_dangqianteme)).getText().toString());
    }

    @Test
    public void cutScreenStopsItsPlayerWhenClosed() throws Exception {
        Intent intent = new Intent().putExtra("fileUrl", ClipMedia.make("cut.mp4", 3));
        ActivityController<VideoCutActivity> controller = Robolectric.buildActivity(VideoCutActivity.class, intent).setup();
        PLVideoTextureView player = controller.get().findViewById(R.id.video_loader);
        // The player must be playing before the close, so the check after destroy shows that
        // closing stopped it, not that it never started.
        assertTrue(Screens.idleUntil(player::isPlaying));
        controller.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }
}
