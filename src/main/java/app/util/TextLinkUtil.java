/*
 * Clipboard and link helpers for text views. copyAndNotify places plain text on the system
 * clipboard and shows a confirming toast. setLinkSpan replaces a TextView's text with a spannable
 * copy whose given range opens a URL through an ACTION_VIEW intent.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calsatro.wx.R;

public class TextLinkUtil {

    /**
     * Puts text on the clipboard and confirms it with a toast.
     */
    public static void copyAndNotify(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The "text" label only describes the clip; the copied value is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show(context, context.getString(R.string.copy_success));
    }

    /**
     * Makes characters start..end of the view's text a link that opens url in a browser. The
     * caller sets the movement method that makes the span clickable.
     */
    public static void setLinkSpan(final Context context, TextView textView, int start, int end, final String url) {
        // Wrapping the current text keeps its existing spans. start and end index into that text,
        // and a range outside it makes setSpan throw.
        SpannableString text = new SpannableString(textView.getText());
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span lives on this copy, so the copy must be set back for the view to show it.
        textView.setText(text);
    }
}
