package com.draderio.zsd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain loading indicator shown while a screen works.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }

    public void setCancelableByBack(boolean cancelable) {
        setCancelable(cancelable);
    }
}
