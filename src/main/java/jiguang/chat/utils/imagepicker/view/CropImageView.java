package jiguang.chat.utils.imagepicker.view;

/**
 * The crop view of the image picker: only its frame style is named here.
 */
public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
