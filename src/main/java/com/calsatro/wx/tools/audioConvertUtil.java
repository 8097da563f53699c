/*
 * Makes audio files usable by MediaPlayer and copies audio to an external _Audios folder, renaming
 * each file so that its extension matches the type MimeUtils finds for it. getPlayablePath works
 * in the cache folder "audio": a content: URI is first copied there, then the file is returned as
 * it is or copied under a corrected name, with SILK and failures giving null. saveAudios copies
 * each existing item on its own and announces it to the media scanner; convertAll only calls it.
 */
package com.calsatro.wx.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.FileUtils2;
import app.util.MimeUtils;

import com.calsatro.wx.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * Gives MediaPlayer a file it can play and saves audio to /_Audios. Formats MediaPlayer takes as
 * they are (mp3, aac, m4a, amr, awb, wav, ogg, flac, 3gp) are copied under a name whose extension
 * matches their content. SILK voice (WeChat/QQ) would need a decoder the app does not have: it is
 * reported as not playable and saved unchanged.
 */
public class audioConvertUtil {

    /**
     * A playable local path for the audio (a file path or content: URI): the file itself when its
     * name already fits its content, else a copy in the cache folder "audio" named <name>.<ext>.
     * Null when the audio is not playable (SILK) or cannot be read.
     */
    public static String getPlayablePath(Context context, String path, String name) {
        if (path == null) return null;
        try {
            File dir = new File(context.getCacheDir(), "audio");
            dir.mkdirs();
            String local = path;
            if (path.startsWith("content:")) {
                // A content: URI is copied to source_<base name> first, so the extension check
                // below runs on a local file.
                local = new File(dir, "source_" + baseName(name != null ? name : "audio")).getPath();
                FileUtils2.copyUriToFile(context, Uri.parse(path), local);
            }
            String ext = MimeUtils.getExtension(local);
            if ("silk".equals(ext)) return null;
            // Unknown content (ext null) or a name that already matches is used unchanged:
            // 'voice.mp3' holding mp3 is returned as it is.
            if (ext == null || ext.equalsIgnoreCase(FileUtils2.getFileExtension(local))) return local;
            // A mismatch gets a renamed copy: 'voice.amr' holding mp3 becomes
            // cache/audio/voice.mp3.
            String playable = new File(dir, baseName(name != null ? name : new File(local).getName()) + "." + ext).getPath();
            FileUtils2.copyFileOrUri(context, local, playable);
            return playable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies each audio to /_Audios, named after its content's extension when it differs, and
     * announces it to the media scanner.
     */
    public static void saveAudios(Context context, List<LocalMedia> medias) {
        File dir = FileUtils2.getOrCreateExternalDir("_Audios");
        for (LocalMedia media : medias) {
            try {
                // Missing sources are skipped without a copy or a broadcast.
                if (!FileUtils2.uriOrFileExists(context, media.getPath())) continue;
                String name = media.getName();
                // A leading dot is dropped so that the copy is not a hidden file: '.a.mp3' becomes
                // 'a.mp3'.
                if (name.startsWith(".")) name = name.substring(1);
                // content: URIs keep their given name; only file paths are checked for their type.
                String ext = media.getPath().startsWith("content:") ? null : MimeUtils.getExtension(media.getPath());
                // SILK files keep their name, so they are saved unchanged.
                if (ext != null && !"silk".equals(ext) && !ext.equalsIgnoreCase(FileUtils2.getFileExtension(name))) {
                    name = baseName(name) + "." + ext;
                }
                File target = new File(dir, name);
                FileUtils2.copyFileOrUri(context, media.getPath(), target.getPath());
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
            } catch (Exception e) {
                // The catch is per item, so one failed copy does not stop the rest.
                e.printStackTrace();
            }
        }
    }

    public static void convertAll(Context context, List<LocalMedia> medias) { saveAudios(context, medias); }

    // The name without its extension
    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name such as '.amr' whole, since nothing stands before its dot.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
