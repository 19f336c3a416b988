// Stand-in for RxFFmpeg (not served here): hears a command's progress, end, cancel or error.
package io.microshow.rxffmpeg;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Sends a CancellationException to onCancel and any other error's message to onError.
 */
public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable instanceof java.util.concurrent.CancellationException) {
            onCancel();
        } else {
            onError(throwable.getMessage());
        }
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
