/*
 * Specialises the order-detail grid for bought documents, listing file-kind media and saving
 * through MediaExporter.exportFiles; taps do nothing because openVideoPreview is left empty.
 */
package com.calsatro.wx;

import app.config.FileConfig;
import app.util.MediaExporter;

import com.calsatro.wx.entity.LocalMedia;

import java.util.List;

/**
 * Order detail of bought files (50-55): no preview, save to "_Files".
 */
public class PictureOrderDetailFileActivity extends PictureOrderDetailMediaActivity {

    @Override
    public int chooseMode() {
        return FileConfig.ofFile();
    }

    @Override
    public String saveDirName() {
        // In the parent this string only fills the save toast, so it must match where exportFiles
        // writes.
        return "_Files";
    }

    @Override
    public void exportMedia(List<LocalMedia> medias) {
        MediaExporter.exportFiles(context, medias);
    }

    // Documents have no preview screen.
    @Override
    public void openVideoPreview(List<LocalMedia> images, int position) {
    }
}
