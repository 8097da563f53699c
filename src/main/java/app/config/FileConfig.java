/*
 * Returns fixed choose-mode numbers (1 image, 2 video, 3 audio, 4 file) that screens compare
 * against, two screen-specific modes built from them, and two small media tests.
 */
package app.config;

import com.calsatro.wx.entity.LocalMedia;

/**
 * Choose modes of the selectors (which media a selector lists) and media type tests.
 */
public class FileConfig {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    public static int ofFile() {
        return 4;
    }

    /**
     * The choose mode whose empty-list tip gets the inbox label: the audio lists.
     */
    public static int inboxType() {
        return ofAudio();
    }

    /**
     * The choose mode of the order-detail media screen, which lists videos.
     */
    public static int getChooseMode() {
        return ofVideo();
    }

    public static boolean isGif(String pictureType) {
        // The literal is the receiver, so a null type gives false instead of throwing.
        return "image/gif".equalsIgnoreCase(pictureType);
    }

    /**
     * An image more than three times as high as it is wide.
     */
    public static boolean isLongImage(LocalMedia media) {
        // The test is strict: width 1000 with height 3001 is long, while height exactly 3000 is
        // not.
        return media.getHeight() > media.getWidth() * 3;
    }
}
