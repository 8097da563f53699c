package app.selection;

import app.config.PriceConfig;

import com.calsatro.wx.entity.LocalMedia;

import java.util.List;

/**
 * The media selected for payment, as the WeChat Pay result screen reads it.
 */
public class SelectionCache {

    /**
     * The same live view as PriceConfig.selectedMedia, under another class name; this is a
     * reference to it, not a copy.
     */
    public static final List<LocalMedia> selectedMedia = PriceConfig.selectedMedia;
}
