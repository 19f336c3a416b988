/*
 * Opens MainActivity, switches to the video tab and reads its RecyclerView rows, after writing 2 s
 * clips whose file times set the list order. openTab waits on the looper until every expected row
 * is bound, names() reads their titles, and confirm, alert and find reach the dialogs the rows
 * open. setUp clears the stored user info and the static recording state before each test, because
 * static fields keep their values from one test to the next. The tests then drive row taps, long
 * presses, menus and dialogs, and check the started intents, the files on disk, the MediaStore
 * rows and the toasts.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.eltavik.dailyscreen.activity.CompressionActivity;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.activity.PeiyinVideoActivity;
import com.eltavik.dailyscreen.activity.VideoplayerActivity;
import com.eltavik.dailyscreen.adapter.holder.VideoHolder;
import com.eltavik.dailyscreen.bean.VideoBean;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.FileUtil;
import com.eltavik.dailyscreen.utils.ServiceUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.views.caijianview.MediaController;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * My videos as MainActivity hosts it: the list of the videos in external DCIM/Camera and
 * VideoConversion, and what its rows do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class VideoTabTest {

    private Application app;
    /**
     * Both are replaced by each openTab call, so a test that opens the tab again reads the new
     * screen's list.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted to the app before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Static fields outlive a single test, so the user info store, the service lists and the
        // recording flags are put back to a logged-out, not-recording state.
        SPUtils.getInstance("user_info").clear();
        ServiceUtils.isFinish = false;
        ServiceUtils.fileStrs = null;
        HomeTabPager.isStartRecord = false;
        ScreenRecordService.mediaType = ScreenRecordService.MediaType.STOP;
    }

    /**
     * A 2 s video made the given seconds ago in external DCIM/Camera.
     */
    private static String video(String name, int ageSeconds) throws Exception {
        String path = ClipMedia.make(name, 2);
        // The file time is set ageSeconds back from now; ages 60, 600 and 3600 give the order new,
        // converted, old in the first test.
        new File(path).setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
        return path;
    }

    private void openTab(int rows) throws Exception {
        // A new MainActivity on each call; the one built before is left as it is.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_video).performClick();
        list = main.findViewById(R.id.video_list);
        // Rows arrive only after loading and layout, so this waits until the count matches and no
        // position lacks a bound holder; the message lists the names and the list's size so a
        // failure shows which was off.
        assertTrue("rows " + names() + " list " + list.getWidth() + "x" + list.getHeight(),
                Screens.idleUntil(() -> names().size() == rows && !names().contains(null)));
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            VideoHolder row = (VideoHolder) list.findViewHolderForAdapterPosition(i);
            // findViewHolderForAdapterPosition gives null for a position that is not laid out,
            // which openTab treats as not ready.
            names.add(row == null ? null : row.videoName.getText().toString());
        }
        return names;
    }

    private VideoHolder row(int position) {
        return (VideoHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Taps the latest dialog's positive button; the dialog hands the tap on through the looper.
     */
    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listShowsTheVideosNewestFirstWithHelpAndGuide() throws Exception {
        // Ages 3600, 60 and 600 s: the list is expected newest first, mixing DCIM/Camera with
        // VideoConversion/video.
        video("old.mp4", 3600);
        video("new.mp4", 60);
        File conversion = new File(Environment.getExternalStorageDirectory(), "VideoConversion/video");
        conversion.mkdirs();
        File converted = new File(conversion, "converted.mp4");
        // The clip is made in DCIM/Camera and then moved, so it can reach the list only through
        // the conversion folder.
        assertTrue(new File(video("converted.mp4", 600)).renameTo(converted));
        openTab(3);
        assertEquals(List.of("new.mp4", "converted.mp4", "old.mp4"), names());
        VideoHolder first = row(0);
        // videoTimeLong holds the formatted file size, while timeLong holds the probed duration as
        // minisec2time formats it.
        assertEquals(FileUtil.FormentFileSize(new File(FileUtil.getAppDir(), "new.mp4").length()), first.videoTimeLong.getText().toString());
        assertEquals(TimeUtil.minisec2time(Long.parseLong(ClipMedia.probe(converted.getPath())[0])), row(1).timeLong.getText().toString());
        assertFalse(first.videoCreateTime.getText().toString().isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.morenLayout).getVisibility());
        Screens.capture(main, "video-list");

        main.findViewById(R.id.iv_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        TextView path = help.findViewById(R.id.tv_daan);
        // The help dialog names the app's folder, and a tap on that text closes the dialog.
        assertTrue(path.getText().toString().contains(FileUtil.getAppDir()));
        path.performClick();
        assertFalse(help.isShowing());

        // Closing the first banner shows the second, closing the second hides both, and a new
        // MainActivity keeps ll_caijian1 hidden, so the choice outlasts the screen.
        main.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_caijian1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_caijian2).getVisibility());
        main.findViewById(R.id.iv_close2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ll_caijian2).getVisibility());
        main.finish();
        openTab(3);
        assertEquals(View.GONE, main.findViewById(R.id.ll_caijian1).getVisibility());
    }

    @Test
    public void rowsOfGoneFilesAreSkippedAndAnEmptyListShowsItsView() throws Exception {
        android.content.ContentValues values = new android.content.ContentValues();
        // The MediaStore row points at a file that is never written, so the list must skip it, end
        // with zero rows and show morenLayout.
        values.put(MediaStore.Video.Media.DATA, new File(FileUtil.getAppDir(), "gone.mp4").getPath());
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        openTab(0);
        assertTrue(Screens.idleUntil(() -> main.findViewById(R.id.morenLayout).getVisibility() == View.VISIBLE));
        Screens.capture(main, "video-list-empty");
    }

    @Test
    public void aFinishedVideoComesToTheTop() throws Exception {
        video("a.mp4", 3600);
        String edited = video("edited.mp4", 7200);
        openTab(2);
        assertEquals(List.of("a.mp4", "edited.mp4"), names());
        // The payload is the path, a name and a duration in ms; the row is expected to move to the
        // top and show that bare name rather than the file name.
        EventBus.getDefault().post(new MessageEvent("updateVideo", new String[]{edited, "edited", "2000"}));
        assertTrue(Screens.idleUntil(() -> names().get(0).equals("edited")));

        // A recording made on the home tab, in a later second than the row above (the list sorts
        // by the second a video was added).
        Thread.sleep(1000);
        // commit writes both settings before the home tab is opened.
        app.getSharedPreferences(HomeTabPager.SETTINGS_FILE, android.content.Context.MODE_PRIVATE).edit()
                .putInt("countDownTime", 0).putBoolean("luyin", false).commit();
        main.findViewById(R.id.tab_home).performClick();
        // Only the file name is kept, because that is what names() returns.
        String recorded = new File(HomeRecordTest.recordPortrait(main, 2)).getName();
        // The next time the main screen opens, its list takes the recording handed over.
        openTab(3);
        // openTab builds another MainActivity, which must now show three rows with the recording
        // first.
        assertEquals(recorded, names().get(0));
    }

    @Test
    public void theListIsThereAgainWhenTheScreenComesBack() throws Exception {
        video("back.mp4", 60);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.tab_video).performClick();
        list = main.findViewById(R.id.video_list);
        assertTrue(Screens.idleUntil(() -> names().equals(List.of("back.mp4"))));
        // Another screen covers it; back, it shows again before it takes input (as behind a
        // see-through screen), and the list's loader hands the same rows over anew.
        screen.pause().stop().restart().start();
        assertTrue(names().toString(), Screens.idleUntil(() -> names().equals(List.of("back.mp4"))));
        screen.resume();
    }

    @Test
    public void tapOnARowPlaysItsVideo() throws Exception {
        String path = video("play.mp4", 60);
        openTab(1);
        row(0).itemView.performClick();
        // getNextStartedActivity takes the intent off the queue, so a later call sees only newer
        // starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoplayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("url"));

        VideoplayerActivity player = Robolectric.buildActivity(VideoplayerActivity.class, intent).setup().get();
        PLVideoTextureView view = player.findViewById(R.id.video_player);
        assertTrue(Screens.idleUntil(() -> view.isPlaying()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        MediaController controller = null;
        // The media controller is found among the video view's children; if there were several,
        // the last one would be used.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof MediaController) {
                controller = (MediaController) view.getChildAt(i);
            }
        }
        controller.show();
        ViewGroup bar = (ViewGroup) controller.getChildAt(0);
        // The bar's first child is tapped as play-pause and its third is used as the seek bar;
        // pausing must stop playback and show navAD.
        bar.getChildAt(0).performClick();
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.navAD).getVisibility());
        SeekBar seek = (SeekBar) bar.getChildAt(2);
        SeekBar.OnSeekBarChangeListener seeking = shadowOf(seek).getOnSeekBarChangeListener();
        // Calling the listener around setProgress acts like a drag; progress 500 must seek to half
        // the duration within 5 ms, so 1000 ms of a 2000 ms clip.
        seeking.onStartTrackingTouch(seek);
        seek.setProgress(500);
        seeking.onStopTrackingTouch(seek);
        assertEquals(view.getDuration() / 2, view.getCurrentPosition(), 5);
        // After 100 ms of looper time the controller must still be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(controller.isShowing());
        Screens.capture(player, "video-player-paused");
    }

    @Test
    public void thePlayerStoresTheLengthOfItsOwnVideo() throws Exception {
        String other = video("other.mp4", 120);
        String played = video("played.mp4", 60);
        openTab(2);
        row(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(played, intent.getStringExtra("url"));
        // setlongTime takes a string; 1234 must end up as the DURATION of the played clip's
        // MediaStore row only, while the other clip keeps its own length near 2000 ms.
        Robolectric.buildActivity(VideoplayerActivity.class, intent).setup().get().setlongTime("1234");
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null)) {
            while (cursor.moveToNext()) {
                long duration = cursor.getLong(1);
                if (cursor.getString(0).equals(played)) {
                    assertEquals(1234, duration);
                } else if (cursor.getString(0).equals(other)) {
                    assertEquals(2000, duration, 100);
                }
            }
        }
    }

    @Test
    public void shareSendsTheVideosContentUri() throws Exception {
        String path = video("share.mp4", 60);
        openTab(1);
        row(0).tv_share.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content Uri that must resolve back
        // to the clip's path through the resolver.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(path, cursor.getString(0));
        }
    }

    @Test
    public void renameFromTheListDialogRenamesFileAndRow() throws Exception {
        String path = video("clip.mp4", 60);
        openTab(1);
        row(0).itemView.performLongClick();
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The long-press dialog's list fills its two items only after layout, so the test waits
        // for them before tapping item 1, the rename entry.
        assertTrue(Screens.idleUntil(() -> items.getChildCount() == 2));
        items.performItemClick(items.getChildAt(1), 1, 1);
        EditText name = find(alert().getWindow().getDecorView(), EditText.class);
        // The field starts with the file name without its extension, and the renamed file gets
        // .mp4 back.
        assertEquals("clip", name.getText().toString());
        name.setText("holiday");
        confirm();
        assertEquals(app.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        assertTrue(new File(FileUtil.getAppDir(), "holiday.mp4").isFile());
        assertTrue(names().toString(), Screens.idleUntil(() -> names().equals(List.of("holiday.mp4"))));
        // No MediaStore row may still point at the old path.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void renameRefusesAnEmptyNameAndATakenOne() throws Exception {
        String path = video("a.mp4", 60);
        video("b.mp4", 3600);
        openTab(2);
        // ivcmm opens the rename dialog without the list dialog.
        row(0).ivcmm.performClick();
        EditText name = find(alert().getWindow().getDecorView(), EditText.class);
        assertEquals("a", name.getText().toString());
        // An empty name and a name another clip already has are each refused with a toast, and the
        // file stays where it was.
        name.setText("");
        confirm();
        assertEquals(app.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        row(0).ivcmm.performClick();
        name.setText("b");
        confirm();
        assertEquals("已存在相同名称文件,请重新命名", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void deleteFromTheMoreMenuRemovesFileAndRow() throws Exception {
        String kept = video("kept.mp4", 3600);
        String path = video("gone.mp4", 60);
        openTab(2);
        row(0).ll_more.performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called with the shanchu item, as a tap on it would.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.shanchu));
        // The delete must wait for this dialog: its title asks for confirmation, and only the
        // positive button removes the file.
        assertEquals(app.getString(R.string.confirm_delete_video),
                ((TextView) alert().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        confirm();
        assertFalse(new File(path).exists());
        assertTrue(Screens.idleUntil(() -> names().equals(List.of("kept.mp4"))));
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            // Only the kept clip's row may remain in MediaStore.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals(kept, cursor.getString(0));
        }
    }

    @Test
    public void dubAndCompressNeedVip() throws Exception {
        String path = video("vip.mp4", 60);
        openTab(1);
        // Without VIP, ll_peiyin switches the pager to the VIP tab and ll_yasuo starts nothing.
        row(0).ll_peiyin.performClick();
        assertEquals(Constants.TAB_VIP_POS, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        row(0).ll_yasuo.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // These three keys with a far expiry are the ones VipRulesTest shows passing the VIP
        // check.
        SPUtils userInfo = SPUtils.getInstance("user_info");
        userInfo.put("isLogin", true);
        userInfo.put("isR", true);
        userInfo.put("timeExpire", "2099-01-01 00:00:00");
        row(0).ll_peiyin.performClick();
        Intent dub = shadowOf(main).getNextStartedActivity();
        assertEquals(PeiyinVideoActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals(path, dub.getStringExtra("videoPath"));
        row(0).ll_yasuo.performClick();
        Intent compress = shadowOf(main).getNextStartedActivity();
        assertEquals(CompressionActivity.class.getName(), compress.getComponent().getClassName());
        // The VideoBean must carry the path and a duration within 50 ms of the probed one.
        VideoBean bean = compress.getParcelableExtra("videoBean");
        assertEquals(path, bean.getPath());
        assertEquals(Long.parseLong(ClipMedia.probe(path)[0]), bean.getDuration(), 50);
    }

    /**
     * Depth-first in child order: the root is tested first, then each subtree, and the first view
     * of the type is returned, or null if none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
