/*
 * Floating view that shows a live preview from a front-facing camera in a TextureView. Inflating
 * the layout registers this view as the texture listener. When the surface becomes available, it
 * opens the first front camera that will open, binds it to the surface, rotates the preview to
 * suit the display and starts it. Destroying the surface stops and releases the camera, so these
 * two callbacks hold the camera for the surface's lifetime.
 */
package com.eltavik.dailyscreen.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.eltavik.dailyscreen.R;

import java.io.IOException;

public class CamerWindow extends LinearLayout implements TextureView.SurfaceTextureListener {

    Context context;

    private TextureView textureView;

    /**
     * Null whenever no camera is held: before the surface appears, when no front camera opened,
     * and after the surface is destroyed.
     */
    private Camera myCamera;

    private WindowManager mWindowManager;

    public CamerWindow(Context context) {
        super(context);
        // Inflation must come before initView, which looks up the TextureView inside the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.camer_window, this);
        this.context = context;
        initView();
    }

    private void initView() {

        textureView = (TextureView) findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        // Guard so a repeated availability callback does not open a second camera while one is
        // held.
        if(null==myCamera) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras(); // get cameras number

            // Each front-facing camera is tried until one opens. An open that throws, for example
            // because the camera is in use, is skipped. If none opens, myCamera stays null and no
            // preview starts.
            for (int i = 0; i < numberOfCameras; i++) {        // for every camera check
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    try {
                        myCamera = Camera.open(i);
                        break;
                    } catch (RuntimeException e) {

                    }
                }
            }

            if(null!=myCamera){
                try {
                    // A failing setPreviewTexture throws IOException, which is only printed; the
                    // camera stays open until the surface is destroyed.
                    myCamera.setPreviewTexture(surface);

                    myCamera.setDisplayOrientation(previewDegrees(this));

                    myCamera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }



    }

    /**
     * Maps display rotation to camera display orientation with a fixed table: rotation 0 gives 90
     * degrees, 90 gives 0, 180 gives 270 and 270 gives 180. A device held upright at ROTATION_0
     * therefore gets a 90 degree preview.
     */
    private  int  previewDegrees(CamerWindow cameraView){
        int degrees = 0;
        int rotation = mWindowManager.getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0 :  degrees = 90;
                break;
            case Surface.ROTATION_90 : degrees = 0;
                break;
            case Surface.ROTATION_180 :  degrees = 270;
                break;
            case Surface.ROTATION_270 :  degrees = 180;
                break;
        }

        return degrees;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(null==myCamera) {
            return true;
        }

        myCamera.stopPreview();
        myCamera.release();
        // Cleared so a later onSurfaceTextureAvailable opens the camera afresh instead of being
        // skipped by the null guard.
        myCamera = null;
        // True: the TextureView releases the surface texture, as nothing else here does.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
