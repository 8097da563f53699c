/*
 * Shows a waiting dialog in its own style and animation that the back action can cancel but an
 * outside touch cannot; its layout is set when the dialog is created.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.calsatro.wx.R;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, R.style.picture_wait_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.picture_wait_dialog_anim);
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_wait_dialog);
    }
}
