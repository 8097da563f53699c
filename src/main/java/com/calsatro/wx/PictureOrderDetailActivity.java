/*
 * Specialises the order-detail grid for bought images. It tells the parent to list image files,
 * names the folder the save toast reports, delegates export to MediaExporter.exportImages, and
 * routes a tap on an item to PicturePreviewActivity with that one image.
 */
package com.calsatro.wx;

import android.os.Bundle;

import app.config.FileConfig;
import app.util.MediaExporter;

import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Order detail of bought images (10-12, 121, 122): preview in PicturePreviewActivity, save to
 * "Images".
 */
public class PictureOrderDetailActivity extends PictureOrderDetailMediaActivity {

    @Override
    public int chooseMode() {
        return FileConfig.ofImage();
    }

    @Override
    public String saveDirName() {
        return "Images";
    }

    @Override
    public void exportMedia(List<LocalMedia> medias) {
        MediaExporter.exportImages(context, medias);
    }

    @Override
    public void openVideoPreview(List<LocalMedia> images, int position) {
        // position indexes the list passed by the parent; only the tapped item is put in the new
        // list, which is sent as both selectList and previewSelectList.
        LocalMedia media = images.get(position);
        ArrayList<LocalMedia> selectList = new ArrayList<>();
        selectList.add(media);
        // A bought image: the preview shows its download button instead of the pay/confirm one.
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", selectList);
        bundle.putSerializable("previewSelectList", selectList);
        bundle.putBoolean("bottom_preview", true);
        bundle.putBoolean("preview_from_my_order", true);
        // wx_is_vip is forced true here because the order is already bought, whereas the selector
        // screens pass their current membership flag.
        bundle.putBoolean("wx_is_vip", true);
        bundle.putString("businessType", businessType);
        bundle.putString("businessMimeType", businessMimeType);
        launchActivity(PicturePreviewActivity.class, bundle);
    }
}
