/*
 * Small TextView and string helpers: a label prefix followed by smaller text, a single compound
 * drawable, a bounds-tolerant substring and a blank check. Two methods read the shared
 * ScanState.currentType code: one stores a completion flag in SpHelper once per day and type, the
 * other maps the type to a cache folder name.
 */
package app.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.calsatro.wx.R;

import java.util.Date;

import app.config.FileConfig;
import app.config.ScanState;

public class TextViewUtil
{
    /**
     * 给textview拼上前缀
     * 如  收件箱 ，发件箱
     * @param textView
     * @param type
     */
    public static void setPrefixLabel(TextView textView, int type){
        String content=textView.getText().toString().trim();
        String label=type== FileConfig.inboxType()? textView.getContext().getString(R.string.inbox)+"" : textView.getContext().getString(R.string.outbox)+"";
        String result=label+content;
        //前缀之后的文字缩小显示
        SpannableString spannable = new SpannableString(result);
        //小一号
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.8f);
        // Only the content after the label is scaled to 80%; with a 3-character label and content
        // "abc" the span covers indices 3 to 6.
        spannable.setSpan(sizeSpan, label.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
    }

    public static void reportAccessibilityDone()
    {
        String currentType = ScanState.currentType;
        if (TextViewUtil.isBlank(currentType)){
            return;
        }
        // The key ends with today's date as yyyyMMdd, so each type gets a fresh key, and a fresh
        // flag, every day.
        String ymd = TimeUtils.formatDate(new Date(), "yyyyMMdd");
        String key = "";

        if (currentType.equals("11"))
        {
            key = "ACCESSIBILITY_COMPLETE" + ymd;
        }
        else if (currentType.equals("20"))
        {
            key = "ACCESSIBILITY_COMPLETE_VIDEO" + ymd;
        }
        else if (currentType.equals("50"))
        {
            key = "ACCESSIBILITY_COMPLETE_FILE" + ymd;
        }
        else if (currentType.equals("30"))
        {
            key = "ACCESSIBILITY_COMPLETE_AUDIO" + ymd;
        }
        else if (currentType.equals("12"))
        {
            key = "ACCESSIBILITY_COMPLETE_WXQQ_IMAGE" + ymd;
        }

        // 转换为存储使用的键
        key = SpHelper.wrapKey(key);

        // An existing key is left unchanged, so only the first completion of the day is written.
        if (!SpHelper.contains(key))
        {
            SpHelper.putString(key, "done");
        }
    }

    /**
     * 对文本框的 drawableStart/End/Top/Bottom 设置drawable
     * @param textView
     * @param drawable
     * @param direction 0:左,1:上,2:右,其他:下
     */
    public static void setDrawableAt(TextView textView, Drawable drawable,int direction){
        // setCompoundDrawables sizes each drawable by its bounds, so bounds must be set first;
        // passing null for the other sides clears any drawables they held.
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if( direction==0)
        {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else if(direction==1) {
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if(direction==2) {
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            textView.setCompoundDrawables(null, null, null, drawable);
        }
    }

    /**
     *  截取字符串，防止索引越界
     * @param source 原始字符串
     * @param start 起始位置., -1为字符串末尾， -2为字符串末尾前一个...
     * @param stop 截取到的位置，并不包括这个位置
     * @return
     */
    public static String safeSubstring(String source, int start, int stop){
        if (source == null){return null;}
        // Negative values count from the end: ("abcdef", -3, 6) gives start 3 and "def",
        // ("abcdef", 2, -1) gives stop 5 and "cde", and ("abcdef", 2, 99) clamps stop to 6 and
        // gives "cdef".
        if(stop<0){stop=source.length()+stop;}
        if(start<0){start=source.length()+start;}
        if (stop > source.length()){stop = source.length();}
        // A start past stop returns an empty string instead of throwing, e.g. ("abc", 5, 3).
        if (start > stop){return "";}
        // Clamping to zero comes after the start>stop check, so a very negative start still gives
        // a valid range: ("abc", -10, 2) gives start -7, then 0, and returns "ab".
        if (start < 0){start = 0;}
        if (stop < 0){stop = 0;}
        return source.substring(start, stop);
    }

    /**
     * 字符串是否为空
     * @param text
     * @return true:null、空串或只有空白
     */
    public static boolean isBlank(String text)
    {
        if (text == null)
        {return true ;}
        if (text.isEmpty())
        {return true;}
        // Strings made only of whitespace count as blank, because trim removes characters up to
        // U+0020.
        if (text.trim().equals(""))
        {return true;}
        return false;
    }

    /**
     * 获得缓存文件夹的存放目录，也即缓存目录的名字
     * @return
     */
    public static String getCacheFolderName(){
        try
        {
            String name = "cacheFile";
            // If currentType is null the equals call throws and the catch falls through to
            // "cacheFile", the same name used for type "11" and for unmatched types.
            if (ScanState.currentType.equals("11") ){
                name ="cacheFile";
            }else if (ScanState.currentType.equals("12") ){
                name ="wxgallery";
            }else if (ScanState.currentType.equals("30") ){
                name ="audios";
            }else if (ScanState.currentType.equals("50") ){
                name ="files";
            }else if (ScanState.currentType.equals("20") ){
                name ="videos";
            }
            return name;

        } catch (Exception e)
        {
        }

        return "cacheFile";
    }
}
