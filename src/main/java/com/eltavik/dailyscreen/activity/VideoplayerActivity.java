/*
 * Plays one video from the url extra in a PLVideoTextureView with a custom MediaController, and
 * ties playback to the activity lifecycle: start in onCreate and onResume, pause in onPause,
 * stopPlayback in onDestroy. The controller's pause callback toggles the navAD layout, and
 * completion marks the controller as not playing. Video size changes decide the requested
 * orientation. The BaseActivity ad hooks are answered with empty values. setlongTime writes a
 * duration into MediaStore for the row matching the videoId extra.
 */
package com.eltavik.dailyscreen.activity;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysano.common.BaseActivity;
import com.cysano.common.util.StatusBarUtil;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.tabpager.VideoTabPager;
import com.eltavik.dailyscreen.views.caijianview.MediaController;

public class VideoplayerActivity extends BaseActivity {
    private RelativeLayout naviveAd;
    /**
     * Both extras are read in onCreate; if reading them throws, they stay null.
     */
    private String url;
    private String videoId;
    private PLVideoTextureView video_player;
    private MediaController mediaController;
    private String id;
    /**
     * Passed to notifyChange in setlongTime as the observer that originated the change.
     */
    private VideoTabPager.MyContentObserver myContentObserver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("------", "onCreate");
        StatusBarUtil.setTranslucent(this);

        setContentView(R.layout.videoplayeractivity);
        // getExtras can return null when the intent carries no extras; the catch absorbs the
        // resulting exception and leaves url and videoId null.
        try {
            url = getIntent().getExtras().getString("url");
            videoId = getIntent().getExtras().getString("videoId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        video_player = (PLVideoTextureView) findViewById(R.id.video_player);
        video_player.setVideoPath(url);
        mediaController = new MediaController(this);
        video_player.setMediaController(mediaController);
        // Paved mode scales the picture to cover the whole parent view.
        video_player.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT);
        video_player.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Tablets get sensor-driven rotation. On other devices one brand is skipped, and a
                // wider-than-tall video forces landscape: 1920x1080 turns landscape, while
                // 720x1280 leaves the orientation as it was.
                if (isPad(VideoplayerActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    if (!Build.BRAND.equalsIgnoreCase("meizu")) {
                        if (width > height)
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
        video_player.start();
        naviveAd = (RelativeLayout) findViewById(R.id.navAD);
        // Marks the controller as playing to match the start() call above.
        mediaController.setIsPlaying(true);
        mediaController.setPauseListener(new MediaController.PauseListener() {
            @Override
            public void playerMusic(boolean isPlay) {
                // true hides the navAD layout and false shows it, so the ad is visible only while
                // playback is off.
                if (isPlay) {
                    naviveAd.setVisibility(View.GONE);
                } else {
                    naviveAd.setVisibility(View.VISIBLE);
                }
            }
        });
        video_player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // Resets the controller to not-playing once the video ends.
                mediaController.setIsPlaying(false);
            }
        });


    }

    /**
     * The ad hooks return neutral answers: no ad types, position index 0, and null banner and
     * native views.
     */
    @Override
    public String[] getAdType() {
        return new String[0];
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    @Override
    public RelativeLayout getBannerView() {
        return null;
    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    @Override
    public ViewGroup getNativeView() {
        return null;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (video_player != null) {
            // Releases the player when the activity is destroyed.
            video_player.stopPlayback();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts playback each time the activity returns to the foreground, including right
        // after onCreate, where start() has already been called.
        if (video_player != null) {
            video_player.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (video_player != null) {
            video_player.pause();
        }
    }

    /**
     * Writes time into the DURATION column of the external video row whose _ID equals videoId,
     * then notifies observers of the whole external video URI.
     */
    public void setlongTime(String time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DURATION, time);
        getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values, MediaStore.Video.Media._ID + "=?", new String[]{videoId});
        getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, myContentObserver);
    }

    /**
     * Ignores filePath, logs a zero duration and always returns 0.
     */
    public long getRingDuring(String filePath) {
        Log.e("ScreenRecordService", "duration=" + 0L);
        return 0L;
    }

    /**
     * A separate type from the VideoTabPager.MyContentObserver used by the myContentObserver
     * field. On each change it sends an empty message with what=11 to the Handler given at
     * construction, so the work runs on that Handler's thread.
     */
    public class MyContentObserver extends ContentObserver {
        private Handler handler;

        public MyContentObserver(Handler h) {
            super(h);
            this.handler = h;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.e("onChange:", "------------");
            handler.sendEmptyMessage(11);
        }
    }

}
