/*
 * Shows a list of string options in a dialog, with newInstance also calling setShowBottom(true).
 * newInstance stores the list in the fragment arguments, and convertView reads it back and
 * inflates one row per option. Tapping a row dismisses the dialog and then passes that option's
 * text and index to the listener, while the cancel button only dismisses. The listener is kept in
 * a field, not in the arguments, so it has to be set on each instance that is shown.
 */
package com.lib.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvito.app_baselib.base.BaseDialogFragment;
import com.lib.common.R;

import java.util.ArrayList;

/**
 * 底部选项对话框：列出给定的选项，点击后回调选项文字和位置并关闭
 */
public class BottomOptionDialog extends BaseDialogFragment {

    private static final String KEY_OPTIONS = "options";

    private OnItemClickListener onItemClickListener;

    public static BottomOptionDialog newInstance(ArrayList<String> options) {
        BottomOptionDialog dialog = new BottomOptionDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_OPTIONS, options);
        dialog.setArguments(bundle);
        dialog.setShowBottom(true);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom_option;
    }

    @Override
    public void convertView(View holder, BaseDialogFragment dialog) {
        LinearLayout llOptions = holder.findViewById(R.id.ll_options);
        // Reading the list from the arguments rather than from a field lets the rows be rebuilt
        // from the same list when the fragment is recreated.
        final ArrayList<String> options = getArguments().getStringArrayList(KEY_OPTIONS);
        for (int i = 0; i < options.size(); i++) {
            // position is copied into a final local so each click handler reports its own row
            // index: the third row reports 2.
            final int position = i;
            TextView option = (TextView) LayoutInflater.from(holder.getContext())
                    .inflate(R.layout.item_bottom_option, llOptions, false);
            option.setText(options.get(i));
            option.setOnClickListener(v -> {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(options.get(position), position);
                }
            });
            llOptions.addView(option);
        }
        holder.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * 同时作为 BaseDialogFragment 的 outCancel，使显示后仍保持调用方的设置
     */
    @Override
    public void setCancelable(boolean cancelable) {
        setOutCancel(cancelable);
        super.setCancelable(cancelable);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String data, int position);
    }
}
