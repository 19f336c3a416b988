/*
 * Builds and runs single FFmpeg command-line jobs through the library's shared FFmpeg instance.
 * The jobs trim a video or an audio file, fit an audio track to a video length, delay an audio
 * track, or mix an audio track into a video. A Builder collects the file paths and a millisecond
 * start/end window, and the constructor copies them. Each public operation calls setupFfmpeg to
 * load the binary, builds an argument array and hands it to excute. excute relays every handler
 * callback to the registered FfmpegExcuteListener, which it reads at the moment the callback
 * fires. It always reports outputVideoPath as the output path.
 */
package com.eltavik.dailyscreen.bulider;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class EditVideo {

    private FFmpeg mFfmpeg;
    private String inputVideoPath;
    private String outputVideoPath;
    private String inputAudioPath;
    private String outputAudioPath;
    /**
     * Clip window in milliseconds; each command multiplies by 0.001 to get the seconds that -ss
     * and -t expect.
     */
    private float startTime;
    private float endTime;
    private float duration;
    /**
     * Read inside each callback of excute rather than captured at start, so a null listener just
     * drops the events.
     */
    private FfmpegExcuteListener ffmpegExcuteListener;

    /**
     * onSuccess and onFailure receive FFmpeg's output text plus outputVideoPath, whichever job was
     * run.
     */
    public interface FfmpegExcuteListener{
        void onSuccess(String message,String outputVideoPath);
        void onFailure(String message,String outputVideoPath);
        void onStart();
        void onFinish();
        void onProgress(String message);
    }
    public EditVideo(Builder builder){
         inputVideoPath = builder.inputVideoPath;
         outputVideoPath = builder.outputVideoPath;
         inputAudioPath = builder.inputAudioPath;
         outputAudioPath = builder.outputAudioPath;
         startTime = builder.startTime;
         endTime = builder.endTime;
         duration = builder.duration;
    }

    /**
     * 开始裁剪视频
     * @param context
     */
    public void startClipVideo(Context context){
        // Returns silently without any listener callback, so callers waiting on onFinish get
        // nothing when a path is missing.
        if(inputVideoPath==null || outputVideoPath == null){
            return;
        }
        setupFfmpeg(context);

        // Example: startTime 1500 and endTime 4000 give "-ss 1.5 -t 2.5". -y overwrites an
        // existing output, and "-codec copy" copies the streams without re-encoding.
        String [] cmdStrings = {"-y","-i",inputVideoPath,"-ss",""+startTime*0.001,"-t",""+(endTime-startTime)*0.001, "-codec", "copy", outputVideoPath};
        excute(cmdStrings);
    }
    /**
     * 开始裁剪音频
     * @param context
     */
    public void startClipAudio(Context context){
        if(inputAudioPath==null || outputAudioPath == null){
            return;
        }
        setupFfmpeg(context);

        // Same window arithmetic as the video clip, but the audio is re-encoded to suit the
        // output's container. "-write_xing 0" stops the MP3 muxer from writing a Xing header.
        String [] cmdStrings = {"-y","-i",inputAudioPath,"-ss",""+startTime*0.001,"-t",""+(endTime-startTime)*0.001,"-write_xing","0", outputAudioPath};
        excute(cmdStrings);
    }

    /**
     * 根据视频时长来调整音频的长度(音频一般是有足够长度的，这时只需要裁剪就行)
     *  如果音频短于视频，只需要循环拼接音频
     * @param context
     */
    public void updateAudioTime(Context context, float videoTime, long audioDuration){
        // Only context is checked here, so null audio paths go straight into the argument array.
        if(context == null){
            return;
        }
        setupFfmpeg(context);
        String [] cmdStrings = {"-y", "-i", inputAudioPath, "-write_xing", "0","-t",""+videoTime*0.001, outputAudioPath};
        if(videoTime>audioDuration){
            // -stream_loop N plays the input N extra times. Example: videoTime 10000 and
            // audioDuration 3000 round to 3, giving four plays (12 s), and -t 10 then cuts that to
            // 10 s. If audioDuration is 0, the float quotient is infinite and Math.round yields
            // Integer.MAX_VALUE.
            int loopCount = Math.round(videoTime/audioDuration);

            String [] loopCmdStrings = {"-y", "-stream_loop", ""+loopCount, "-i",inputAudioPath,"-write_xing", "0","-t",""+videoTime*0.001, outputAudioPath};
            excute(loopCmdStrings);

        }else {
            excute(cmdStrings);
        }
    }

    /**
     * 混合
     * @param context
     */
    public void startMixAudioVideo(Context context,float videoVolue,float audioVolue){
        if(context == null){
            return;
        }
        setupFfmpeg(context);
        //视频和音频混合
        String [] cmdStrings = null;
        // Only exactly 1.0 for both volumes takes the plain mix. Any other pair, such as 0.5 and
        // 0.8, goes through per-input volume filters.
        if (videoVolue==1.0f && audioVolue==1.0f){
            // duration=first makes the mixed audio last as long as the video's own audio. The mix
            // and the first video stream are mapped, and the video is copied without re-encoding.
            cmdStrings = new String[]{"-y", "-i", inputVideoPath, "-i", inputAudioPath, "-filter_complex",
                    "amix=inputs=2:duration=first[aout]", "-map", "[aout]", "-c:v", "copy", "-map", "0:v:0", outputVideoPath};
        }else {
            //根据音量大小值混合
            String videoVolueDouString = videoVolue + "";
            String audioVolueDouString = audioVolue + "";
            // Example: volumes 0.5 and 0.8 build
            // "[0:a]volume=0.5[a0];[1:a]volume=0.8[a1];[a0][a1]amix=...". A factor of 1.0 leaves a
            // track unchanged.
            cmdStrings = new String[]{"-y", "-i", inputVideoPath, "-i", inputAudioPath, "-filter_complex",
                    "[0:a]volume="+videoVolueDouString+"[a0];[1:a]volume="+audioVolueDouString+"[a1];[a0][a1]amix=inputs=2:duration=first[aout]", "-map", "[aout]", "-c:v", "copy", "-map", "0:v:0", outputVideoPath};

        }
        excute(cmdStrings);

    }
    /**
     * Runs before every job and fetches the shared instance anew. The load callbacks only log, and
     * on an unsupported device a toast is shown while the caller still goes on to excute.
     */
    private void setupFfmpeg(Context context) {

        mFfmpeg = FFmpeg.getInstance(context);

        try {
            mFfmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("FFmpeg", "onStart: ");
                }

                @Override
                public void onFailure() {
                    Log.d("FFmpeg", "onFailure: ");

                }

                @Override
                public void onSuccess() {
                    Log.d("FFmpeg", "onSuccess: ");

                }

                @Override
                public void onFinish() {
                    Log.d("FFmpeg", "onFinish: ");

                }
            });
        } catch (FFmpegNotSupportedException e) {
            Toast.makeText(context, "该设备不支持FFmpeg", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 添加音频延迟
     * @param context
     * @param timeLength
     */
    public void addAdelay(Context context,long timeLength){
        if(context==null){
            return;
        }
        setupFfmpeg(context);
        // The delay is in milliseconds and is given once per channel, separated by '|'. For
        // example, 500 yields "adelay=500|500", which delays the first two channels.
        String [] cmdStrings = {"-y","-i",inputAudioPath,"-filter_complex","adelay="+timeLength+"|"+timeLength,"-write_xing","0", outputAudioPath};
        excute(cmdStrings);
    }

    public void setFfmpegExcuteListener(FfmpegExcuteListener ffmpegExcuteListener){
        this.ffmpegExcuteListener = ffmpegExcuteListener;
    }
    /**
     * Only one command can run at a time on the shared instance. If another is running, the
     * exception is caught and only a stack trace is printed, with no listener callback.
     */
    private void excute(String[ ] cmdStrings){
        try {
            mFfmpeg.execute(cmdStrings, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    if(ffmpegExcuteListener!=null){
                        ffmpegExcuteListener.onStart();
                    }

                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    if(ffmpegExcuteListener!=null){
                        ffmpegExcuteListener.onProgress(message);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    if(ffmpegExcuteListener!=null){
                        ffmpegExcuteListener.onSuccess(message,outputVideoPath);
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    if(ffmpegExcuteListener!=null){
                        ffmpegExcuteListener.onFailure(message,outputVideoPath);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if(ffmpegExcuteListener!=null){
                        ffmpegExcuteListener.onFinish();
                    }

                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }
    /**
     * Unset paths stay null and times stay 0. That makes the clip methods return early, and it
     * gives a zero-length window.
     */
    public static final class Builder{
        private String inputVideoPath = null;
        private String outputVideoPath = null;
        private String inputAudioPath = null;
        private String outputAudioPath = null;
        private float startTime = 0.0f;
        private float endTime = 0.0f;
        private float duration = 0.0f;

        public Builder inputVideoPath(String val) {
            inputVideoPath = val;
            return this;
        }
        public Builder outputVideoPath(String val) {
            outputVideoPath = val;
            return this;
        }
        public Builder inputAudioPath(String val) {
            inputAudioPath = val;
            return this;
        }
        public Builder outputAudioPath(String val) {
            outputAudioPath = val;
            return this;
        }
        public Builder startTime(float val){
            startTime = val;
            return this;
        }
        public Builder endTime(float val){
            endTime = val;
            return this;
        }
        public Builder duration(float val){
            duration = val;
            return this;
        }
        public EditVideo build() {
            return new EditVideo(this);
        }
    }

    /**
     * 终止执行中的任务
     */
    public void killRunning(){
        // mFfmpeg stays null until some job has called setupFfmpeg, so the null check guards the
        // case where nothing was started.
        if (mFfmpeg != null && mFfmpeg.isFFmpegCommandRunning()) {
            mFfmpeg.killRunningProcesses();
        }
    }
}
