/*
 * Holds the image picker's settings on one lazily created shared instance. Callers fetch it
 * through getInstance() and configure it with setters that only store each value, so the last call
 * for a setting wins. The loader and crop style types come from the picker package.
 */
package jiguang.chat.utils.imagepicker;

import jiguang.chat.utils.imagepicker.view.CropImageView;

/**
 * The chat's image picker settings, one instance for the app.
 */
public class ImagePicker {

    private static ImagePicker instance;

    private GlideImageLoader imageLoader;
    private boolean showCamera;
    private boolean crop;
    private boolean saveRectangle;
    private int selectLimit;
    private CropImageView.Style style;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;

    /**
     * synchronized makes concurrent first calls create a single instance. Later calls return the
     * same object, so settings one caller makes are seen by every other.
     */
    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(GlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    /**
     * No range is checked: a zero or negative limit, size or output value is stored as given.
     */
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
