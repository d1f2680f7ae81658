/*
 * Dialog base in which the subclass supplies a layout and fills it in convertView. onStart then
 * stretches the window to full width and, if asked, pins it to the bottom. The two flags are set
 * through chained setters before show, which also picks a tag for the caller.
 */
package com.galvito.app_baselib.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 基础对话框：子类提供布局并在 convertView 中设置内容
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private boolean outCancel = true;
    private boolean showBottom;

    public abstract int getLayoutId();

    public abstract void convertView(View holder, BaseDialogFragment dialog);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog. The title feature has to
        // be requested before the dialog's content is set.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(getLayoutId(), container, false);
        convertView(view, this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setCancelable(outCancel);
        // The window exists only once the dialog is created, so layout changes wait for onStart.
        // Flags changed later take effect on the next onStart.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            if (showBottom) {
                params.gravity = Gravity.BOTTOM;
            }
            window.setAttributes(params);
        }
    }

    public BaseDialogFragment setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseDialogFragment setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseDialogFragment show(FragmentManager manager) {
        // The current time in milliseconds serves as the fragment tag, so repeated shows get
        // distinct tags unless they happen in the same millisecond.
        super.show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }
}
