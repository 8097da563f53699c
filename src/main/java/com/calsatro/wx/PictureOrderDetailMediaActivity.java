/*
 * Shares the save flow of the image, audio and file order screens. saveVideosToGallery, inherited
 * from the video order screen, is overridden to copy whatever the grid has selected and then
 * report the count. Subclasses supply only the export call and the folder name, so one save path
 * serves all three kinds.
 */
package com.calsatro.wx;

import app.util.ToastUtils;

import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Order detail of bought images, audio or files: the video order screen's grid of the files kept
 * for the order (FileUtils2.getCategoryDirPath), with that media type's preview and "save", which
 * exports the selected files to a public folder.
 */
public abstract class PictureOrderDetailMediaActivity extends PictureOrderDetailVideoActivity {

    /**
     * The public folder the copies go to, as the save toast names it.
     */
    public abstract String saveDirName();

    /**
     * Copies the media into saveDirName on a worker thread and has the gallery index them.
     */
    public abstract void exportMedia(List<LocalMedia> medias);

    @Override
    public void saveVideosToGallery() {
        // mediaAdapter comes from the parent; while it is null there is nothing to save, so the
        // method returns without a toast.
        if (mediaAdapter == null) {
            return;
        }
        // Copied so that later selection changes in the adapter cannot alter the list handed to
        // exportMedia.
        List<LocalMedia> selected = new ArrayList<>(mediaAdapter.getSelectedMedia());
        if (selected.size() == 0) {
            ToastUtils.show(context, getString(R.string.str_file_noselect));
            return;
        }
        exportMedia(selected);
        // The toast is shown as soon as exportMedia returns. For example, 3 selected images give a
        // message with "3" and "Images".
        ToastUtils.show(context, getString(R.string.str_file_save_gallery_wx, String.valueOf(selected.size()), saveDirName()));
    }
}
