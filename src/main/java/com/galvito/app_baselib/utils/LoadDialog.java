/*
 * Bare progress-spinner dialog on a transparent background. The constructor flag controls both
 * back-key and outside-touch cancelling, and close dismisses only while the dialog is showing.
 */
package com.galvito.app_baselib.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is built here, when the dialog is first created, rather than in the
        // constructor.
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public boolean isShow() {
        return isShowing();
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
