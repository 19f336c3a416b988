package jiguang.chat.utils.imagepicker;

/**
 * The image picker's loader (Glide). The chat here picks no images, so nothing loads through it.
 */
public class GlideImageLoader {
}
