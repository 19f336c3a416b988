/*
 * Dialog where the user picks a millisecond start/end window in an audio track, previews it on a
 * supplied MediaPlayer, sets audio and video volume with two seek bars and toggles looping. The
 * confirm button hands all five values to the listener. Handle positions in the thumbnail view and
 * times convert both ways through a usable width: the view width minus the dp20 and dp3
 * dimensions, scaled by musicDuration. A preview is stopped by stopRunnable, posted with a delay
 * on a static Handler and removed on manual pause, on playback completion and in onStop. Only the
 * full constructor sets the context, MediaPlayer and listener that initView and onStop use.
 */
package com.eltavik.dailyscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.views.ThumDialogClipMusicView;

public class ClipMusicTimeDialog extends AppCompatDialog {
    private Context context;
    private TextView startTimeText,endTimeText;
    private SeekBar audioSeekBar,videoSeekBar;
    private ThumDialogClipMusicView dialogClipMusicView;
    private ClipMusicTimeListener musicTimeListener;
    private MediaPlayer mediaPlayer;
    private Button playBtn;
    private SwitchCompat loopingSwitch;
    private long musicDuration = 0l;
    /**
     * Volumes are seek-bar progress values (100 means the player's full volume). startTime and
     * endTime are milliseconds into the track.
     */
    private int  audioVolume =100, videoVolume = 100, startTime = 0, endTime=0;
    private TextView audioVolumeText,videoVolumeText;
    private boolean looping = false;

    public interface ClipMusicTimeListener{
        void OnDefine(int startTime, int endTime, int audioVolume, int videoVolume, boolean looping);
        void OnPlay();
        void OnStop();
    }
    /**
     * Leaves context and mediaPlayer null, yet onCreate's initView and onStop dereference them.
     */
    public ClipMusicTimeDialog(Context context) {
        super(context);
    }

    public ClipMusicTimeDialog(Context context, int themeResId, int videoStartTime,int videoEndTime,int videoVolume,int audioVolume, long duration, boolean looping, MediaPlayer mediaPlayer, ClipMusicTimeListener musicTimeListener) {
        super(context, themeResId);
        this.context = context;
        this.musicDuration = duration;
        this.musicTimeListener = musicTimeListener;
        this.mediaPlayer = mediaPlayer;
        this.looping = looping;

        this.startTime = videoStartTime;
        this.endTime = videoEndTime;
        this.videoVolume = videoVolume;
        this.audioVolume = audioVolume;
    }

    protected ClipMusicTimeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    /**
     * One Handler shared by every instance, bound to the Looper of the thread that first
     * initializes the class.
     */
    private static Handler handler = new Handler();
    @Override
    protected void onStop() {
        // Pauses rather than stops, so the caller's player keeps its position and stays reusable;
        // the pending auto-stop is also cancelled.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
        handler.removeCallbacks(stopRunnable);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clip_music_time);
        initView();
    }

    private void initView() {
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        startTimeText.setText(TimeUtil.timeWithTenths(startTime));
        audioSeekBar = (SeekBar) findViewById(R.id.audioVolumeSeekBar);
        audioSeekBar.setProgress(audioVolume);
        videoSeekBar = (SeekBar) findViewById(R.id.videoVolumeSeekBar);
        videoSeekBar.setProgress(videoVolume);
        dialogClipMusicView = (ThumDialogClipMusicView) findViewById(R.id.thumbnailView);
        playBtn = (Button) findViewById(R.id.playBtn);
        loopingSwitch = (SwitchCompat) findViewById(R.id.loopingSwitch);
        loopingSwitch.setChecked(looping);
        audioVolumeText = (TextView) findViewById(R.id.audioVolumeText);
        videoVolumeText = (TextView) findViewById(R.id.videoVolumeText);
        // Posted so that it runs after layout, when the thumbnail view's width is known.
        dialogClipMusicView.post(new Runnable() {
            @Override
            public void run() {
                // Pixels that correspond to one second of audio. Example: width 800 and duration
                // 20000 give 1000/20000*800 = 40.
                int minInterval = (int)Math.round(1000.0/musicDuration * dialogClipMusicView.getmWidth());
                dialogClipMusicView.setMinInterval(minInterval);
                // endTime is widened to long for the comparison. A full-range window leaves the
                // view's default handle positions alone.
                if(!(startTime==0 && endTime == musicDuration)){
                    // startTime times the usable width is computed in int, then divided by the
                    // long duration, which truncates. Example: usable width 700, startTime 5000,
                    // duration 20000 give 175. rightXView is measured in from the right edge:
                    // endTime 15000 gives 5000*700/20000 = 175.
                    float leftXView = startTime * (dialogClipMusicView.getmWidth() - (int)context.getResources().getDimension(R.dimen.dp20) - (int)context.getResources().getDimension(R.dimen.dp3)) /musicDuration ;
                    float rightXView = (musicDuration - endTime ) * (dialogClipMusicView.getmWidth() - (int)context.getResources().getDimension(R.dimen.dp20) - (int)context.getResources().getDimension(R.dimen.dp3)) /musicDuration ;
                    dialogClipMusicView.setInitView(leftXView,rightXView);
                }
            }
        });
        endTimeText.setText(TimeUtil.timeWithTenths(endTime));

        dialogClipMusicView.setOnScrollBorderListener(new ThumDialogClipMusicView.OnScrollBorderListener() {
            @Override
            public void OnScrollBorder(boolean leftStatus, boolean rightStatus, float leftXView, float rightXView){
                if(leftStatus){
                    // Inverse of the initial mapping, done in float: with usable width 700 and
                    // duration 20000, leftXView 175 gives 5000.
                    int tempTime = Math.round(musicDuration * leftXView/(dialogClipMusicView.getmWidth() - (int)context.getResources().getDimension(R.dimen.dp20) - (int)context.getResources().getDimension(R.dimen.dp3)));
                    startTime = tempTime;
                    startTimeText.setText(TimeUtil.timeWithTenths(tempTime));
                }
                if(rightStatus){
                    // rightXView here is an absolute x that includes the two dimensions, so they
                    // are subtracted before scaling. Example: width 800, dimensions summing to
                    // 100, rightXView 625 give 525/700*20000 = 15000.
                    int tempTime = Math.round(musicDuration * (rightXView - (int)context.getResources().getDimension(R.dimen.dp20) - (int)context.getResources().getDimension(R.dimen.dp3))/(dialogClipMusicView.getmWidth() - (int)context.getResources().getDimension(R.dimen.dp20) - (int)context.getResources().getDimension(R.dimen.dp3)));
                    endTime = tempTime;
                    endTimeText.setText(TimeUtil.timeWithTenths(tempTime));
                }
            }

            @Override
            public void onScrollStateChange(boolean leftStatus, boolean rightStatus) {
            }
        });


        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes, such as the initial setProgress, so only user
                // drags update audioVolume and its label.
                if(fromUser){
                    audioSeekBar.setProgress(progress);
                    audioVolume = progress;
                    audioVolumeText.setText(""+progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    videoVolume = progress;
                    videoVolumeText.setText(""+progress);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        findViewById(R.id.defineBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(musicTimeListener !=null){

                    // Dismisses before reporting. With a null listener the button does nothing and
                    // the dialog stays open.
                    dismiss();
                    musicTimeListener.OnDefine(startTime,endTime,audioVolume,videoVolume,looping);
                }
            }
        });
        //播放完成后
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the end of the track restores the label and cancels the pending stop,
                // so it cannot pause a later preview early.
                playBtn.setText("预览");
                handler.removeCallbacks(stopRunnable);
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaPlayer.isPlaying()){
                    //停止
                    playBtn.setText("预览");
                    mediaPlayer.pause();

                    handler.removeCallbacks(stopRunnable);
                }else {
                    //播放
                    playBtn.setText("停止");
                    // Example: audioVolume 75 becomes 0.75 for both channels before playback
                    // starts at startTime.
                    mediaPlayer.seekTo(startTime);
                    float  volume = (float) (audioVolume *0.01);
                    mediaPlayer.setVolume(volume,volume);
                    mediaPlayer.start();
                    // Stops after the window's length in wall time. For example, 5000 to 15000
                    // pauses after 10000 ms.
                    handler.postDelayed(stopRunnable,endTime-startTime);
                }
            }
        });
        loopingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stored; it reaches the caller through OnDefine.
                looping = isChecked;
            }
        });

    }
    /**
     * Pausing keeps the player's position. The next preview seeks back to startTime anyway.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer.pause();
            playBtn.setText("预览");
        }
    };
}
