/*
 * Builds custom-styled dialogs with a cancel and a confirm button. The text-based overloads all
 * lead to the seven-argument showTwoButtonDialog. That method inflates layout_common_dialog, sets
 * the content and button labels only when they are non-empty, and makes each button dismiss the
 * dialog before calling its listener. A separate overload places a caller-supplied view inside
 * layout_common_view_dialog, sized to nearly the screen width. The text path applies cancelability
 * after the dialog is already showing; the custom-view path applies it before show.
 */
package com.lib.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hubert.guide.util.ScreenUtils;
import com.lib.common.R;

/**
 * 对话框工具类
 */

public class DialogUtils {
    /**
     * 审核中的对话框
     *
     * @param context	当前执行上下文
     * @param view	    对话框的view
     */
    private static Dialog showShenHeingDialog(Context context, View view) {
        // The content view defaults to MATCH_PARENT in both directions.
        return showShenHeingDialog(context, view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 审核中的对话框
     *
     * @param context		当前执行上下文
     * @param view			对话框的view
     * @param layoutParams	控制dialog的大小
     */
    private static Dialog showShenHeingDialog(Context context, View view, ViewGroup.LayoutParams layoutParams) {
        // The dialog is shown at once and is cancelable. A caller that needs other cancel
        // behaviour must change it on the returned dialog afterwards, as the seven-argument
        // showTwoButtonDialog does.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.addContentView(view, layoutParams);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * 显示对话框，点击确定钮起作用
     * @param context       上下文
     * @param content       文本信息
     * @param rightbtnClick 点击事件
     */
    public static void showSimpleDialog(Context context, String content, View.OnClickListener rightbtnClick){
        // Both labels are null, so the layout's default button texts remain. Only the confirm
        // button gets a listener, and canCancel is false.
        showTwoButtonDialog(context, content, null, null, rightbtnClick, false);
    }

    /**
     * 显示对话框，点击确定钮起作用
     * @param context       上下文
     * @param content       文本信息
     * @param rightbtnClick 点击事件
     * @param canCancel     是否可以点击外面消失
     */
    public static void showSimpleDialog(Context context, String content, View.OnClickListener rightbtnClick, boolean canCancel){
        showTwoButtonDialog(context, content, null, null, rightbtnClick, canCancel);
    }

    /**
     * 显示对话框，点击确定钮起作用
     * @param context       上下文
     * @param content       显示内容
     * @param btnTxt        按钮内容
     * @param rightbtnClick 右边点击事件
     * @param canCancel     是否可以点击外面消失
     */
    public static void showSimpleDialog(Context context, String content, View.OnClickListener rightbtnClick, boolean canCancel, String btnTxt){
        // btnTxt is passed as the left (cancel) button label. The right label is null, so the
        // confirm button keeps its layout text.
        showTwoButtonDialog(context, content, btnTxt, null, rightbtnClick, canCancel, btnTxt);
    }

    /**
     * 显示对话框，点击确定钮起作用
     * @param context       上下文
     * @param content       文本信息
     * @param mBtnLeftTxt   左侧按钮文本信息
     * @param mBtnRightTxt  右侧按钮文本信息
     * @param rightbtnClick 点击事件
     */
    public static void showTwoButtonDialog(Context context, String content, String mBtnLeftTxt, String mBtnRightTxt, View.OnClickListener rightbtnClick, boolean canCancel){

        // Passes a null cancel listener, so the cancel button only dismisses the dialog.
        showTwoButtonDialog(context, content, mBtnLeftTxt, mBtnRightTxt, null, rightbtnClick, canCancel);
    }

    public static void showTwoButtonDialog(Context context, String content, String mBtnLeftTxt, String mBtnRightTxt, View.OnClickListener rightbtnClick, boolean canCancel, String btnTxt){

        // Forwards to the seven-argument overload with no cancel listener.
        showTwoButtonDialog(context, content, mBtnLeftTxt, mBtnRightTxt, null, rightbtnClick, canCancel);
    }

    /**
     * 显示对话框，点击确定或者取消钮起作用
     * @param context           上下文
     * @param content           文本信息
     * @param mBtnLeftTxt   左侧按钮文本信息
     * @param mBtnRightTxt  右侧按钮文本信息
     * @param rightClick        点击确定事件
     * @param cancelClick       取消的事件监听
     */
    public static void showTwoButtonDialog(final Context context, String content, String mBtnLeftTxt, String mBtnRightTxt, View.OnClickListener cancelClick, View.OnClickListener rightClick, boolean canCancel){
        // The layout must contain tv_content, btn_cancel and btn_confirm. If any id is absent,
        // findViewById returns null and the setText or setOnClickListener calls below throw.
        View view = LinearLayout.inflate(context, R.layout.layout_common_dialog, null);
        final Dialog dialog = showShenHeingDialog(context, view);
        TextView tv_content = view.findViewById(R.id.tv_content);
        // Null or empty content keeps the layout's own text instead of clearing it. The same rule
        // applies to both button labels.
        if (!TextUtils.isEmpty(content)){
            tv_content.setText(content);
        }

        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(mBtnLeftTxt)){
            btn_cancel.setText(mBtnLeftTxt);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dialog.dismiss();
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
            }
        });

        TextView btn_confirm = view.findViewById(R.id.btn_confirm);
        if (!TextUtils.isEmpty(mBtnRightTxt)){
            btn_confirm.setText(mBtnRightTxt);
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rightClick != null) {
                    rightClick.onClick(v);
                }
            }
        });
        // Runs after showShenHeingDialog has already shown the dialog as cancelable. With
        // canCancel false, the back key and outside taps stop closing it only from this point on.
        dialog.setCanceledOnTouchOutside(canCancel);
        dialog.setCancelable(canCancel);
    }

    /**
     * 显示对话框，点击确定或者取消钮起作用
     * @param context           上下文
     * @param customView        自定义view
     * @param callBack          回调
     * @param canCancel         是否可以点击外面消失
     * 注意：外部布局容器是linearlayout,且id是content_root
     */
    public static void showTwoButtonDialog(final Context context, View customView, View.OnClickListener callBack, boolean canCancel ){
        // customView becomes the first child of content_root, ahead of any children the layout
        // already has there.
        View view = LinearLayout.inflate(context, R.layout.layout_common_view_dialog, null);
        ((LinearLayout)view.findViewById(R.id.content_root)).addView(customView,0);

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        // Width is the screen width minus 16 dp converted to px; height wraps the content. For
        // example, if 16 dp is 48 px on a 1080 px wide screen, the width is 1032 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context)-ScreenUtils.dp2px(context,16), LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.addContentView(view, layoutParams);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        // This overload offers no listener for cancel; the button only dismisses.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.onClick(v);
                }
            }
        });
        // Set before show, so unlike the text-based path the dialog is never shown as cancelable
        // when canCancel is false.
        dialog.setCanceledOnTouchOutside(canCancel);
        dialog.setCancelable(canCancel);
        dialog.show();
    }
    
}
