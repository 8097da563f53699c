/*
 * Checks that TextHighlight.highlightRange colours exactly the given range. The first two
 * characters of the string are the same digit; highlighting 0..1 must give one span over index 0
 * only and leave the text unchanged.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Highlighting a range, as the engineer page does with its figures: only that range is coloured. */
@RunWith(RobolectricTestRunner.class)
public class TextHighlightTest {

    @Test
    public void onlyTheGivenRangeIsHighlightedWhenItsTextRecurs() {
        // an engineer's "11 years" with its first character highlighted
        Spanned shown = TextHighlight.highlightRange("11年", 0, 1, "#6690ef");

        assertEquals("11年", shown.toString());
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        // One span, not two, shows that the repeated digit at index 1 stayed uncoloured.
        assertEquals(1, spans.length);
        assertEquals(0, shown.getSpanStart(spans[0]));
        assertEquals(1, shown.getSpanEnd(spans[0]));
    }
}
