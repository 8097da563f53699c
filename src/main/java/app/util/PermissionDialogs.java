/*
 * Builds and shows a two-button confirmation dialog over the given screen. Nothing is returned;
 * the caller learns the outcome only through dismissListener or through the screen being finished.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calsatro.wx.R;

import app.dialog.CustomDialog;

public class PermissionDialogs {

    /**
     * The "leave this page?" dialog of the payment screens, in the layout of MineFragment's
     * message dialog. stayText only closes it; leaveText closes it and finishes the screen (the
     * context). dismissListener runs whenever the dialog closes.
     */
    public static void showTwoButtonDialog(final Context context, DialogInterface.OnDismissListener dismissListener,
                                           String title, String message, String stayText, String leaveText) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dialog_layout, null);
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen, and is
        // as tall as its content.
        final CustomDialog dialog = new CustomDialog(context, (int) (ScreenUtils.getScreenWidth(context) * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT, view, R.style.loadingDialogStyle);
        // Set before show, so both buttons, Back and any other dismissal all reach the listener.
        dialog.setOnDismissListener(dismissListener);
        ((TextView) dialog.findViewById(R.id.wx_dialog_msg_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.wx_dialog_msg_content)).setText(message);

        Button stayButton = dialog.findViewById(R.id.wx_btn_cancel);
        stayButton.setText(stayText);
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button leaveButton = dialog.findViewById(R.id.wx_btn_logout);
        leaveButton.setText(leaveText);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs dismissListener before the screen finishes. context must
                // be an Activity, or the cast below throws.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        dialog.show();
    }
}
