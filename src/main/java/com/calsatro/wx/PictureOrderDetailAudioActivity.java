/*
 * Specialises the order-detail grid for bought audio. The parent lists audio files, saving goes
 * through MediaExporter.exportAudios with saveDirName filling the toast, and a tap opens
 * PicturePlayAudioActivity for the tapped track.
 */
package com.calsatro.wx;

import android.os.Bundle;

import app.config.FileConfig;
import app.util.MediaExporter;

import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Order detail of bought audio (30-32): play in PicturePlayAudioActivity, save to "_Audios".
 */
public class PictureOrderDetailAudioActivity extends PictureOrderDetailMediaActivity {

    @Override
    public int chooseMode() {
        return FileConfig.ofAudio();
    }

    @Override
    public String saveDirName() {
        return "_Audios";
    }

    @Override
    public void exportMedia(List<LocalMedia> medias) {
        MediaExporter.exportAudios(context, medias);
    }

    @Override
    public void openVideoPreview(List<LocalMedia> images, int position) {
        LocalMedia media = images.get(position);
        ArrayList<LocalMedia> selectList = new ArrayList<>();
        selectList.add(media);
        Bundle bundle = new Bundle();
        // The player gets the path and display name directly, along with the one-item selectList
        // and the is_from_audio_orderdetail marker. wx_is_vip is true because the order is already
        // bought.
        bundle.putString("audio_path", media.getPath());
        bundle.putString("audio_name", media.getName());
        bundle.putBoolean("wx_is_vip", true);
        bundle.putBoolean("is_from_audio_orderdetail", true);
        bundle.putSerializable("selectList", selectList);
        launchActivity(PicturePlayAudioActivity.class, bundle);
    }
}
