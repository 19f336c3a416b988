// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (see FFmpeg): callbacks of one command, empty by default.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
