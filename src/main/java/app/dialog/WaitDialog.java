package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, 2131886595);
        setCancelable(true);
        // The back key can dismiss the dialog, but a touch outside its window cannot.
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(2131886283);
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492964);
    }
}
