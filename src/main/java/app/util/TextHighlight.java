/*
 * Builds styled text for display: keywords get color and bold through spans, while a substring or
 * an index range is colored by wrapping it in an HTML font tag and parsing the result.
 */
package app.util;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * 高亮文本处理器
 */

public class TextHighlight {
    /**
     * 高亮指定的关键词，并且加粗
     * @param source 原始字符串
     * @param keywords 关键词集合
     * @param highLightColors 高亮的颜色集合
     * @return 样式化后的字符串
     */
    static public SpannableStringBuilder highlightKeywords(String source,
                                                      String[] keywords,
                                                      int[] highLightColors){
        SpannableStringBuilder builder = new SpannableStringBuilder(source);

        if (keywords != null){
            for(int keywordIndex = 0; keywordIndex < keywords.length; keywordIndex++) {
                String keyword = keywords[keywordIndex];

                //空的不管
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }

                // Keyword i uses highLightColors[i], so keywords past the end of the color array
                // stay plain; a null keywords array returns the text unstyled, and source must not
                // be null.
                if (source.contains(keyword) && highLightColors != null && highLightColors.length > keywordIndex) {
                    // Only the first occurrence of each keyword is styled, because indexOf returns
                    // the first match.
                    int start = source.indexOf(keyword);
                    int end = start + keyword.length();
                    if (end > start && end <= source.length()) {
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(highLightColors[keywordIndex]);
                        builder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                        builder.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return builder;
    }

    /**
     * 高亮某段字符串
     * @param text 整段文本
     * @param subText 要高亮的字符串
     * @param color 颜色
     * @return 样式化后的字符串
     */
    static public Spanned highlightText(String text, String subText, String color) {
        // Unlike highlightKeywords this colors every occurrence, e.g. ("a b a", "a", "#ff0000")
        // wraps both a's. The whole text is parsed as HTML, so characters such as < or & in it are
        // read as markup.
        return Html.fromHtml(text.replace(subText, "<font color=" + color + ">" + subText + "</font>"));
    }

    /**
     * 高亮某段起始坐标之间的字符串
     * @param text 整段文本
     * @param start 高亮的开始位置
     * @param end 高亮的结束位置
     * @param color 颜色
     * @return 样式化后的字符串
     */
    static public Spanned highlightRange(String text, int start, int end, String color) {
        // Needs 0 <= start <= end <= text.length(), otherwise substring throws
        // StringIndexOutOfBoundsException; ("hello", 1, 3) colors "el".
        String highlight = text.substring(start, end);
        return Html.fromHtml(text.substring(0, start) + "<font color=" + color + ">" + highlight + "</font>" + text.substring(end));
    }
}
