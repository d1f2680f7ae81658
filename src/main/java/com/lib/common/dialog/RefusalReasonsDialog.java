/*
 * Follows the same flow as the bottom option dialog, with its own layout and without
 * setShowBottom. The reasons go into the arguments, convertView adds one row per reason, a tap
 * dismisses and reports the reason text and index, and cancel only dismisses. With an empty list,
 * only the cancel button is shown.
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
 * 拒绝原因对话框：列出给定的原因，点击后回调原因文字和位置并关闭
 */
public class RefusalReasonsDialog extends BaseDialogFragment {

    private static final String KEY_REASONS = "reasons";

    private OnItemClickListener onItemClickListener;

    public static RefusalReasonsDialog newInstance(ArrayList<String> reasons) {
        RefusalReasonsDialog dialog = new RefusalReasonsDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_REASONS, reasons);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_refusal_reasons;
    }

    @Override
    public void convertView(View holder, BaseDialogFragment dialog) {
        LinearLayout llOptions = holder.findViewById(R.id.ll_options);
        final ArrayList<String> reasons = getArguments().getStringArrayList(KEY_REASONS);
        for (int i = 0; i < reasons.size(); i++) {
            final int position = i;
            TextView option = (TextView) LayoutInflater.from(holder.getContext())
                    .inflate(R.layout.item_bottom_option, llOptions, false);
            option.setText(reasons.get(i));
            option.setOnClickListener(v -> {
                dismiss();
                // The listener is checked after dismiss, so if none was set, a tap only closes the
                // dialog.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(reasons.get(position), position);
                }
            });
            // Rows are appended in list order, so the reported position matches the index in the
            // list passed to newInstance.
            llOptions.addView(option);
        }
        holder.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String data, int position);
    }
}
