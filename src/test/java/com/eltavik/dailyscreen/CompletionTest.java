/*
 * Drives the completion screen once from start to finish. It opens the screen with a made
 * 10-second clip and waits for the player to report the clip's length. Then it checks the use
 * counters, the share chooser, the rating link and the home button, in that order, on the same
 * activity and shadow.
 */
package com.eltavik.dailyscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.activity.VideoCompletion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The completion screen started by intent with "videoPath" and "videoType": it plays and shares
 * the video, offers the rating once, goes home, and counts a use for users who are not VIP.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompletionTest {

    @Test
    public void playsSharesRatesAndCountsTheUse() throws Exception {
        // Clearing "user_info" signs the user out, so the screen treats this user as not VIP and
        // counts the use.
        SPUtils.getInstance("user_info").clear();
        Preferences.getSharedPreference().putValue("gold_unlock", true);
        String path = ClipMedia.make("done.mp4", 10);
        Intent intent = new Intent().putExtra("videoPath", path).putExtra("videoType", "压缩成功");
        VideoCompletion activity = Robolectric.buildActivity(VideoCompletion.class, intent).setup().get();
        TextView end = activity.findViewById(R.id.endTimeText);
        // The end time is filled in only after the player has read the clip. Running the looper
        // until it reads "00:10" makes sure the counters below have already been written.
        assertTrue(Screens.idleUntil(() -> end.getText().toString().equals("00:10")));

        String hint = ((TextView) activity.findViewById(R.id.tishiText)).getText().toString();
        // The counter goes from 0 to 1 and the hint reports 2 left, which matches the three free
        // uses that the gate test in CompressTest relies on (1 + 2 = 3).
        assertEquals("今天还剩 2 次压缩次数", hint);
        assertEquals(1, Preferences.getSharedPreference().getValue("conversionIndex", 0));
        assertEquals(false, Preferences.getSharedPreference().getValue("gold_unlock", true));
        assertEquals(3, Preferences.getSharedPreference().getValue("video_plays", 0));
        Screens.capture(activity, "completion");

        // The same shadow is used for all three clicks, and getNextStartedActivity removes each
        // intent it returns, so each check sees only the intent started by its own click.
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent; the shared video is that intent's stream extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a media-store content URI, not the raw file path; the message
        // argument prints the actual URI if the check fails.
        assertTrue(shared.toString(), shared.toString().startsWith("content://media/external/file/"));

        activity.findViewById(R.id.toScoreImage).performClick();
        // Rating opens the store page for this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        // After a rating, the rating row is hidden and the "score" flag is stored, so it is
        // offered only once.
        assertEquals(View.GONE, activity.findViewById(R.id.toScoreLayout).getVisibility());
        assertEquals(true, Preferences.getSharedPreference().getValue("score", false));

        activity.findViewById(R.id.toHomeBtn).performClick();
        // Going home ends the screen with RESULT_OK, which its caller receives.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }
}
