/*
 * Draws a column of index letters beside a RecyclerView of contacts and scrolls the list to the
 * touched letter. setSourceDatas tags each contact from initials, which maps getTarget's
 * characters to pinyin initials through GB2312 codes, reorders the caller's list in place, and
 * then refreshes letters. The view keeps that same list in datas, so the positions found for a
 * letter are list positions. The column shows either the fixed A-Z and # or, with needRealIndex,
 * only the tags present.
 */
package com.calsatro.wx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsatro.wx.entity.ContactEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The vertical A-Z bar beside a contact list. setSourceDatas gives each contact its index tag
 * (first letter of the remark's pinyin, else "#") and sorts the list in place by it; touching a
 * letter shows it in the hint view and scrolls the list to the first contact with that tag.
 * Rows without a username (a screen's fixed rows) stay on top, untagged.
 */
public class IndexBar extends View {

    private static final String[] ALL_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    // GB2312 area codes where each pinyin initial starts (level 1 characters), the last is the end
    private static final int[] GB_STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
            3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * 23 letters for 24 starts: letter i covers codes from GB_STARTS[i] up to GB_STARTS[i + 1],
     * and standard pinyin has no initials I, U or V.
     */
    private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * What onDraw paints and what a touch maps onto, top to bottom.
     */
    private List<String> letters = new ArrayList<>();
    /**
     * The same list object the adapter is given, so an index here is an adapter position.
     */
    private List<ContactEntity> datas = new ArrayList<>();
    private boolean needRealIndex;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // The bar shows all 27 labels until setNeedRealIndex(true) narrows them.
        Collections.addAll(letters, ALL_LETTERS);
    }

    /**
     * The view that shows the touched letter while the finger is down.
     */
    public void setPressedShowTextView(TextView textView) {
        this.pressedShowTextView = textView;
    }

    /**
     * Alias of setPressedShowTextView, as are the two setters after it.
     */
    public void setHintTextView(TextView textView) {
        setPressedShowTextView(textView);
    }

    public void setOverlayTextView(TextView textView) {
        setPressedShowTextView(textView);
    }

    public void setLetterView(TextView textView) {
        setPressedShowTextView(textView);
    }

    /**
     * true: the bar shows only the letters the data has; false: A-Z and #.
     */
    public void setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        updateLetters();
    }

    public void setIndexEnabled(boolean enabled) {
        setNeedRealIndex(enabled);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Tags and sorts the list in place; the adapter and decorations holding it see the new order.
     */
    public void setSourceDatas(List<ContactEntity> list) {
        // Kept by reference: the clear and addAll below rewrite the caller's list, and
        // getPositionByTag searches that same list.
        this.datas = list;
        List<ContactEntity> fixedRows = new ArrayList<>();
        List<ContactEntity> contacts = new ArrayList<>();
        for (ContactEntity contact : list) {
            if (contact.getUsername() == null || contact.getUsername().isEmpty()) {
                // A null tag keeps fixed rows out of updateLetters and getPositionByTag.
                contact.setBaseIndexTag(null);
                fixedRows.add(contact);
            } else {
                String pinyin = initials(contact.getTarget());
                contact.setBaseIndexPinyin(pinyin);
                // An empty target gives empty pinyin and tag #; initials yields only A-Z or '#',
                // so any other first character also ends as #.
                String first = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1);
                contact.setBaseIndexTag(first.matches("[A-Z]") ? first : "#");
                contacts.add(contact);
            }
        }
        Collections.sort(contacts, new Comparator<ContactEntity>() {
            @Override
            public int compare(ContactEntity a, ContactEntity b) {
                // Contacts tagged # sort after every lettered one; within a group the pinyin
                // string decides, then the full target text, so 'ZS' comes before 'ZSA'.
                boolean aOther = a.getBaseIndexTag().equals("#");
                boolean bOther = b.getBaseIndexTag().equals("#");
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                int byPinyin = a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
                return byPinyin != 0 ? byPinyin : a.getTarget().compareTo(b.getTarget());
            }
        });
        // Fixed rows go first in their original order, then the sorted contacts.
        list.clear();
        list.addAll(fixedRows);
        list.addAll(contacts);
        // The letters are recomputed from the new order, since the tags have just changed.
        updateLetters();
    }

    public void setSourceData(List<ContactEntity> list) {
        setSourceDatas(list);
    }

    public void setDatas(List<ContactEntity> list) {
        setSourceDatas(list);
    }

    public void setData(List<ContactEntity> list) {
        setSourceDatas(list);
    }

    private void updateLetters() {
        letters.clear();
        if (!needRealIndex) {
            Collections.addAll(letters, ALL_LETTERS);
        } else {
            // Tags appear in the order they are first met in the sorted list, so the bar reads A
            // to Z with # last; fixed rows have null tags and add nothing.
            for (ContactEntity contact : datas) {
                String tag = contact.getBaseIndexTag();
                if (tag != null && !letters.contains(tag)) {
                    letters.add(tag);
                }
            }
        }
        // The letter count changed, so both layout and drawing are redone.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // The height is split evenly: 540 px with no padding and 27 letters gives 20 px cells.
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so taking away the mean of ascent and descent centres the glyph
        // vertically in its cell.
        float baseline = cell / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), getWidth() / 2f, getPaddingTop() + cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A tint shows the bar as pressed while the finger is down or moving.
                setBackgroundColor(Color.parseColor("#39000000"));
                if (letters.isEmpty()) {
                    return true;
                }
                float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
                // The cell under the finger: y 45 with 20 px cells is index 2; a finger above or
                // below the bar is clamped to the first or last letter.
                int index = (int) ((event.getY() - getPaddingTop()) / cell);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                String letter = letters.get(index);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.VISIBLE);
                    pressedShowTextView.setText(letter);
                }
                int position = getPositionByTag(letter);
                // A letter with no contacts, which can happen when all 27 letters are shown,
                // leaves the list where it is.
                if (layoutManager != null && position != -1) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // Any other action also clears the pressed tint and hides the hint view.
                setBackgroundColor(Color.TRANSPARENT);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    /**
     * The first position whose tag is the letter, -1 if none.
     */
    private int getPositionByTag(String tag) {
        // The list is sorted by tag, so the first match is the head of that letter's group.
        for (int i = 0; i < datas.size(); i++) {
            if (tag.equals(datas.get(i).getBaseIndexTag())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The pinyin initial of every character, upper case: "张三a" gives "ZSA". Characters outside
     * GB2312 level 1 and ASCII letters give "#".
     */
    private static String initials(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            // ASCII letters become upper case; digits, spaces and symbols become '#'.
            if (ch < 128) {
                sb.append(Character.isLetter(ch) ? Character.toUpperCase(ch) : '#');
                continue;
            }
            char letter = '#';
            try {
                // A character that GB2312 cannot encode becomes one replacement byte, fails the
                // length test and stays '#'.
                byte[] b = String.valueOf(ch).getBytes("GB2312");
                if (b.length == 2) {
                    // Both bytes count from 0xA1 as 1: bytes 0xB0 0xA1 give (176 - 160) * 100 +
                    // (161 - 160) = 1601, the first start, so the letter is 'A'.
                    int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
                    for (int i = 0; i < GB_LETTERS.length(); i++) {
                        // A code outside every range, such as one of 5590 or above, leaves '#'.
                        if (code >= GB_STARTS[i] && code < GB_STARTS[i + 1]) {
                            letter = GB_LETTERS.charAt(i);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append(letter);
        }
        return sb.toString();
    }
}
