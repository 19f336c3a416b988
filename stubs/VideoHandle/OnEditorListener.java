// Stand-in for EpMedia (not served here): hears an edit's end and progress.
package VideoHandle;

public interface OnEditorListener {

    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
