// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (see FFmpeg): callbacks of the binary check, empty by default.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
