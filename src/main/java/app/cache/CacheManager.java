/*
 * Keeps one process-wide LocalMedia list: one screen stores it with saveSelection, and another
 * reads a copy with getSelectList. Both sides work on copies, so later changes on either side do
 * not reach the other.
 */
package app.cache;

import com.calsatro.wx.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the media list a selector hands to the preview screen, which is too large for an intent.
 */
public class CacheManager {

    private static CacheManager instance;

    private final List<LocalMedia> selectList = new ArrayList<>();

    /**
     * synchronized so that two first callers cannot create two instances.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Keeps a copy of the list, replacing what was saved before.
     */
    public void saveSelection(List<LocalMedia> list) {
        selectList.clear();
        selectList.addAll(list);
    }

    /**
     * The saved list, empty when nothing was saved or after clear.
     */
    public List<LocalMedia> getSelectList() {
        return new ArrayList<>(selectList);
    }

    public void clear() {
        selectList.clear();
    }

    public void clearCache() {
        clear();
    }
}
