/*
 * Holds the prices the payment screens read, as static Integers in fen: 9800 fen shows as 98 yuan.
 * It also holds the one shared list of media chosen for payment. That list lives in
 * selectedMediaList, and payList is a live view over that field. The other final names are that
 * same view object, so a screen writing through any of them edits the same selection.
 */
package app.config;

import com.calsatro.wx.entity.LocalMedia;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Prices of the payment screens, in fen (shown as whole yuan, so keep them multiples of 100),
 * and the media selected for payment, handed from the selector and player screens to the
 * payment screens.
 */
public class PriceConfig {

    // All-in-one payment screen: the lifetime membership of every category, the discount of one
    // category, and the discount of one media category (images, videos, audios, files)
    public static Integer standardPrice = 19800;
    /**
     * None of the prices is final, so any of them can be reassigned while the app runs, and later
     * reads see the new value.
     */
    public static Integer discountPrice = 9800;
    public static Integer specialDiscountPrice = 6800;

    // Images: one year, lifetime, WeChat images one year, the extra membership (84)
    public static Integer yearPrice = 3800;
    public static Integer lifetimePrice = 6800;
    public static Integer specialYearPrice = 4800;
    public static Integer extraYearPrice = 9800;

    // Videos: one year, lifetime, single recovery, the extra membership (84)
    public static Integer monthAmount = 3800;
    public static Integer yearAmount = 6800;
    public static Integer singleAmount = 2800;
    public static Integer lifetimeAmount = 9800;

    // Audios: one year, lifetime
    public static Integer priceOne = 3800;
    public static Integer priceTwo = 6800;

    // Clean and repair services 61, 62, 64, 86; quick image clean 65 for a year and for good
    public static Integer price61 = 2800;
    public static Integer price62 = 3800;
    public static Integer price64 = 1800;
    public static Integer price86 = 2800;
    public static Integer price65 = 1800;
    public static Integer price65Permanent = 3800;

    // WeChat friend messages: modes 41 and 82, both together (85)
    public static Integer price41 = 4800;
    public static Integer price82 = 6800;
    public static Integer price85 = 9800;

    // WeChat friend message recovery by grade
    public static Integer gradeOnePrice = 2800;
    public static Integer gradeTwoPrice = 4800;
    public static Integer gradeThreePrice = 6800;

    // Adding a WeChat id (81)
    public static Integer price = 2800;

    /**
     * The media selected for payment. Writers may replace the list or fill it.
     */
    public static List<LocalMedia> selectedMediaList = new ArrayList<>();

    /**
     * The same selection under the names other screens write and read: a view that always
     * reaches the current selectedMediaList, so it can be cleared and filled but not replaced.
     */
    public static final List<LocalMedia> payList = new AbstractList<LocalMedia>() {
        @Override
        public LocalMedia get(int index) {
            // The static field is read again on every call, so a list assigned to
            // selectedMediaList later is seen at once through the view.
            return selectedMediaList.get(index);
        }

        @Override
        public int size() {
            return selectedMediaList.size();
        }

        @Override
        public LocalMedia set(int index, LocalMedia media) {
            return selectedMediaList.set(index, media);
        }

        @Override
        public void add(int index, LocalMedia media) {
            // AbstractList builds add(E), addAll and clear on this method and remove(int), so the
            // usual List calls work on the view and reach the underlying list.
            selectedMediaList.add(index, media);
        }

        @Override
        public LocalMedia remove(int index) {
            return selectedMediaList.remove(index);
        }
    };
    /**
     * These four names and payList are one object. Clearing or filling any of them changes the
     * selection every other name shows, and none of them can be pointed at another list.
     */
    public static final List<LocalMedia> selectedMedia = payList;
    public static final List<LocalMedia> selectedItems = payList;
    public static final List<LocalMedia> mediaList = payList;
    public static final List<LocalMedia> defaultMedia = payList;
}
