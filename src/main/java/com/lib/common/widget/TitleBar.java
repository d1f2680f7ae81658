/*
 * A title bar built from an inflated layout. It holds a title text, a back area whose click
 * listener is set on the whole title-and-back container, and a right-hand container that takes
 * image or text buttons created in code. setView caches pixel sizes derived from the bar height,
 * and the right-button methods size their views from them. The setters for the right side act only
 * on the container's first child. removeAllViews is overridden to clear only that container, so
 * initTitleBar can reset the bar without losing the inflated layout.
 */
package com.lib.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.common.R;

public class TitleBar extends RelativeLayout {
    /**
     * Pixel sizes set once in setView. For example, a 48 px title height gives a margin of 11 and
     * a button side of 26.
     */
    private int dimenTitlebarHeight;
    private int dimenBtnTextsizeSmall;
    private int dimenBtnTextsize;
    private int dimenBtnLayoutMargin;
    private int dimenBtnSize;

    /** 标题 */
    private TextView txtTitle;
    /** 右边按钮容器 */
    private LinearLayout lyRightContainer;
    /** 标题栏 */
    private RelativeLayout lyTitleBar;
    /** 返回按钮容器 */
    private LinearLayout lyTitleAndBackBtn;

    private ImageView ivBackImg;

    public TitleBar(Context context) {
        super(context);
        setView();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setView();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setView();
    }

    private void setView() {
        // Inflated with a null root and then added to this layout; the fields below keep
        // references to its parts.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_titlebar, null);

        this.lyTitleBar = (RelativeLayout) view.findViewById(R.id.lyTitleBar);
        this.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        this.lyRightContainer = (LinearLayout) view.findViewById(R.id.lyRightContainer);
        this.lyTitleAndBackBtn = (LinearLayout) view.findViewById(R.id.lyTitleAndBackBtn);
        this.ivBackImg = (ImageView) view.findViewById(R.id.ivBackImg);
        addView(view);

        Resources res = getResources();
        dimenTitlebarHeight = res.getDimensionPixelSize(R.dimen.title_height);
        dimenBtnTextsize = res.getDimensionPixelSize(R.dimen.text_size_large);
        dimenBtnTextsizeSmall = res.getDimensionPixelSize(R.dimen.text_size_normal);
        // The margin is 23% of the bar height, and the button side is what remains after one
        // margin above and one below: 48 px gives (int) 11.04 = 11 and 48 - 22 = 26.
        dimenBtnLayoutMargin = (int) (dimenTitlebarHeight * .23f);
        dimenBtnSize = dimenTitlebarHeight - dimenBtnLayoutMargin * 2;
    }

    /**
     * 添加返回按钮
     *
     * @return 自定义图片
     */
    private ImageView addBackImage(int backIcon, OnClickListener listener) {
        ivBackImg.setImageResource(backIcon);
        // The listener goes on the title-and-back container, not on the image itself.
        lyTitleAndBackBtn.setOnClickListener(listener);
        return ivBackImg;
    }

    public ImageView addRightImage(int icon, OnClickListener listener) {
        ImageView iv = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimenBtnSize, dimenBtnSize);
        lp.setMargins(dimenBtnLayoutMargin / 2, 0, dimenBtnLayoutMargin, 0);
        // This second call replaces the first, so the final margins are 0 on the left and
        // dimenBtnLayoutMargin on the right.
        lp.setMargins(0, 0, dimenBtnLayoutMargin, 0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(lp);
        iv.setImageResource(icon);
        iv.setOnClickListener(listener);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Padding of a tenth of the side on every edge, for example 2 px for a 26 px button,
        // shrinks the FIT_CENTER icon inside it.
        int padding = (int) (dimenBtnSize * .1);
        iv.setPadding(padding, padding, padding, padding);
        lyRightContainer.addView(iv);
        return iv;
    }

    public void setRightViewVisible(int state) {
        if (lyRightContainer.getChildCount() > 0) {
            // Only the first child is affected, however many buttons were added.
            lyRightContainer.getChildAt(0).setVisibility(state);
        }
    }

    public TextView addRightTextView(String btnText, OnClickListener listener) {
        // -1 as an ARGB colour int is opaque white, the default text colour.
        return this.addRightTextView(btnText, -1, listener);
    }

    public void setRightTextViewVisible(int state) {
        if (lyRightContainer.getChildCount() > 0) {
            // A first child that is not a TextView, such as an image added by addRightImage, is
            // left unchanged.
            TextView tv = lyRightContainer.getChildAt(0) instanceof TextView ? (TextView) lyRightContainer.getChildAt(0) : null;
            if (tv != null) {
                tv.setVisibility(state);
            }
        }
    }

    public void setRightTextView(String text) {
        if (lyRightContainer.getChildCount() > 0) {
            TextView tv = lyRightContainer.getChildAt(0) instanceof TextView ? (TextView) lyRightContainer.getChildAt(0) : null;
            if (tv != null) {
                tv.setText(text);
            }
        }
    }

    public void setRightTextViewColor(int color) {
        if (lyRightContainer.getChildCount() > 0) {
            TextView tv = lyRightContainer.getChildAt(0) instanceof TextView ? (TextView) lyRightContainer.getChildAt(0) : null;
            if (tv != null) {
                tv.setTextColor(color);
            }
        }
    }

    public TextView addRightTextView(String btnText, int color, OnClickListener listener) {
        // When the container already has a child, no button is added; the call instead flips the
        // container between GONE and VISIBLE and returns null.
        if (lyRightContainer.getChildCount() > 0) {
            if (lyRightContainer.getVisibility() == View.GONE) {
                lyRightContainer.setVisibility(View.VISIBLE);
            } else {
                lyRightContainer.setVisibility(View.GONE);
            }
            return null;
        }
        TextView btn = new TextView(getContext());
        // The height matches the image buttons (dimenBtnSize) while the width wraps the text. The
        // right margin and the side padding are 10% of the bar height, for example 4 for a 48 px
        // bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dimenBtnSize);
        lp.setMargins(dimenBtnLayoutMargin / 2, 0, (int) (dimenTitlebarHeight * .1f), 0);
        lp.gravity = Gravity.CENTER_VERTICAL;
        btn.setText(btnText);
        btn.setTextColor(color);
        // The text size is fixed at 14 dp rather than taken from the cached text-size dimensions.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btn.setPadding((int) (dimenTitlebarHeight * .1f), 0, (int) (dimenTitlebarHeight * .1f), 0);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(listener);
        lyRightContainer.addView(btn, lp);
        return btn;
    }

    public void setRightStates(int states) {
        // With no children, the container's visibility is left as it is.
        if (lyRightContainer.getChildCount() > 0) {
            lyRightContainer.setVisibility(states);
        }
    }

    @Override
    public void removeAllViews() {
        // Only the right-hand buttons are removed; the inflated title layout stays attached.
        removeRightViews();
    }

    public void removeRightViews() {
        lyRightContainer.removeAllViews();
    }

    public void removeRightView(View view) {
        lyRightContainer.removeView(view);
    }

    public void setTitleBackgroundResource(int id) {
        lyTitleBar.setBackgroundResource(id);
    }

    public void setTitle(CharSequence text) {
        txtTitle.setText(text);
    }

    public void setTitleColor(int color) {
        txtTitle.setTextColor(color);
    }

    public void setTitle(int resId) {
        txtTitle.setText(getContext().getResources().getString(resId));
    }

    public ImageView addBackImage(final Activity activity) {
        // Uses the icon_back_white resource; onBackPressed is skipped when activity is null.
        return addBackImage(R.mipmap.icon_back_white, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    public ImageView addBackImage(final Activity activity, int backIcon) {
        return addBackImage(backIcon, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    public ImageView addBackImage(OnClickListener listener) {
        return addBackImage(R.mipmap.icon_back_white, listener);
    }

    /**
     * 全屏页面标题栏隐藏设置
     */
    public void hideTitleBar(boolean isHide) {
        // GONE rather than INVISIBLE, so the bar gives up its space in the parent.
        if (isHide) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    }

    public void initTitleBar(Activity context, String title) {
        // Clears only the right-side buttons (see removeAllViews), then sets the title and the
        // default back button.
        this.removeAllViews();
        this.setTitle(title);
        this.addBackImage(context);
    }
}
