/*
 * Holds the selector's options in one process-wide object that the builder and the screens share.
 * Whatever the last builder wrote is what the next screen reads.
 */
package com.calsatro.wx.config;

/**
 * The options of the selector screens. PictureSelectionBuilder writes them into the one instance
 * and the selector screens read them from it; no intent extras carry them.
 */
public final class PictureSelectionConfig {

    /**
     * Created on the first getInstance call and never replaced or reset here. A field the next
     * flow does not set keeps its value from the last one.
     */
    private static PictureSelectionConfig instance;

    // Which media the selector lists: FileConfig.ofImage/ofVideo/ofAudio/ofFile
    public int chooseMode = 1;
    // 1 = single choice, 2 = multiple choice
    public int selectionMode = 2;
    /**
     * The defaults give a multiple choice of up to 9 items with no minimum.
     */
    public int maxSelectNum = 9;
    public int minSelectNum = 0;
    public int imageSpanCount = 4;
    public int videoMaxSecond = 0;
    public int videoMinSecond = 0;
    public int imageWidth;
    public int imageHeight;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean isGif;
    public boolean isCompress;
    public boolean enableCrop;
    public boolean enablePreview = true;
    public boolean enableCamera = true;
    public boolean enableVideoCover;
    public boolean single;
    public boolean returnResult;
    // Business type and mime type of the flow ("1", "65", ...). The clear-image screen reads the
    // business type as scanSource ("1001", "1002", "1003") and the order screens as typeCode and
    // mimeTypeCode; the builder sets each pair together.
    public String businessType;
    public String businessMimeType;
    public String scanSource;
    public String typeCode;
    public String mimeTypeCode;
    // Folder the selector reads cached or recovered files from, read as cachePath and outputPath;
    // the builder sets both
    public String cachePath;
    public String outputPath;

    /**
     * Synchronized so that two threads calling it for the first time at once cannot each create an
     * instance.
     */
    public static synchronized PictureSelectionConfig getInstance() {
        if (instance == null) {
            instance = new PictureSelectionConfig();
        }
        return instance;
    }
}
