/*
 * Builds a month-picker dialog with one wheel for the years 2010 to 2030 and one for the months 1
 * to 12. The Builder setters only store values. builder() inflates the layout, creates the dialog,
 * wires the title and buttons in initViews, then positions the wheels from startCalendar in
 * initDateTime, so startCalendar must be set before builder() is called. Both wheels share one
 * scroll listener that rewrites the date label when scrolling ends. The confirm button turns the
 * wheel positions back into a year and a one-based month for CalenarDialogListener. Each wheel's
 * change listener also writes its value into the start or end fields chosen by setTimeType.
 */
package com.lib.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lib.common.R;
import com.lib.common.widget.wheelView.OnWheelChangedListener;
import com.lib.common.widget.wheelView.OnWheelScrollListener;
import com.lib.common.widget.wheelView.WheelView;
import com.lib.common.widget.wheelView.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class SelectDateDialog extends Dialog {

    /**
     * Package-private, so callers outside the package go through Builder; it applies the
     * R.style.dialog theme.
     */
    SelectDateDialog(Context context) {
        this(context, R.style.dialog);
    }

    private SelectDateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        /**
         * Log tag for the warnings written when a button is tapped without a listener.
         */
        protected final String TAG = "CalendarDialog";

        private Context context;

        /**
         * Year wheel item i stands for MIN_YEARS + i, so the years 2010 to 2030 are items 0 to 20.
         */
        private final int MIN_YEARS = 2010;
        private final int MAX_YEARS = 2030;
        private final int MIN_MONTH = 1;
        private final int MAX_MONTH = 12;
        private Calendar startCalendar;
        private Calendar endCalendar;

        private NumericWheelAdapter yearAdapter;
        private NumericWheelAdapter monthAdapter;
        private View mainView;

        private TextView tv_title;
        private TextView tv_Date;
        private Button btn_confirm;
        private Button btn_cancel;
        private WheelView wheel_year;
        private WheelView wheel_month;


        private String title;
        private String btnConfirm;
        private String btnCancel;

        //可见条目数
        private int VISIBLE_ITEMS = 5;
        //0 表示设置开始时间
        private int setTimeType = 0;

        CalenarDialogListener listener;

        //年
        private String yearLabers = "";
        //月
        private String monthLabers = "";

        //字体颜色
        private int textColor = Color.GRAY;
        //背景颜色
        private int bgColor = Color.WHITE;
        //字体大小
        private int textSize = 14;


        /**
         * Last year and one-based month read from the wheels, written by confirm clicks and by
         * finished scrolls.
         */
        private int n_year = 0;
        private int n_month = 0;
        /**
         * sMonth starts as Calendar's zero-based month from initDateTime and becomes one-based
         * once the month wheel changes. eYear and eMonth keep 0 in this class.
         */
        private int sYear;
        private int sMonth;
        private int eYear;
        private int eMonth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置可见条目数量
         *
         * @param items
         */
        public void setDefVisibleItems(int items) {
            // Unlike the other setters this returns nothing, so it cannot be chained. It must be
            // called before builder() to take effect.
            this.VISIBLE_ITEMS = items;
        }

        /**
         * 设置开始Calendar
         */
        public Builder setStartCalendar(Calendar calendar) {
            this.startCalendar = calendar;
            return this;
        }

        /**
         * 设置结束Calendar
         */
        public Builder setEndCalendar(Calendar calendar) {
            this.endCalendar = calendar;
            return this;
        }

        public Builder setBtnConfirm(String text) {
            this.btnConfirm = text;
            return this;
        }

        public Builder setBtnCancel(String text) {
            this.btnCancel = text;
            return this;
        }

        public Builder setBtnCancel(int resId) {
            // The resource variants resolve the string through the Builder's context immediately.
            this.btnCancel = context.getString(resId);
            return this;
        }

        public Builder setBtnConfirm(int resId) {
            this.btnConfirm = context.getString(resId);
            return this;
        }

        public Builder setListener(CalenarDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置年份标签
         *
         * @param yearLabers
         * @return
         */
        public Builder setYearLabers(String yearLabers) {
            this.yearLabers = yearLabers;
            return this;
        }

        /**
         * 设置月份标签
         *
         * @param monthLabers
         * @return
         */
        public Builder setMonthLabers(String monthLabers) {
            this.monthLabers = monthLabers;
            return this;
        }

        /**
         * 设置textColor
         *
         * @param textColor
         * @return
         */
        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * 设置背景颜色
         *
         * @param bgColor
         * @return
         */
        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * 设置正常的textSize
         *
         * @param textSize
         * @return
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public SelectDateDialog builder() {
            // Inflated with a null root, so the view has no layout params of its own and is added
            // with MATCH_PARENT width and WRAP_CONTENT height.
            mainView = LayoutInflater.from(context).inflate(R.layout.layout_select_date_dialog, null);
            final SelectDateDialog dialog = new SelectDateDialog(context);
            // Tapping outside dismisses the dialog without calling either listener method.
            dialog.setCanceledOnTouchOutside(true);
            dialog.addContentView(mainView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // initViews must run first, because initDateTime writes into tv_Date and the wheels it
            // looks up.
            initViews(dialog, mainView);
            initDateTime();

            return dialog;
        }


        /**
         * 初始化Views
         *
         * @param dialog
         * @param mainView
         */
        private void initViews(final SelectDateDialog dialog, View mainView) {
            tv_title = (TextView) mainView.findViewById(R.id.tv_title);
            tv_Date = (TextView) mainView.findViewById(R.id.tv_Date);
            btn_confirm = (Button) mainView.findViewById(R.id.btn_confirm);
            btn_cancel = (Button) mainView.findViewById(R.id.btn_cancel);
            wheel_year = (WheelView) mainView.findViewById(R.id.wheel_year);
            wheel_month = (WheelView) mainView.findViewById(R.id.wheel_month);

            // Confirm is hidden (GONE) when no confirm text was given.
            if (!TextUtils.isEmpty(btnConfirm)) {
                btn_confirm.setText(btnConfirm);
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The wheels are read at click time, so the result does not depend on
                            // a scroll having finished. Example: year item 14 and month item 2
                            // give 2024 and 3.
                            n_year = wheel_year.getCurrentItem() + MIN_YEARS;
                            n_month = wheel_month.getCurrentItem() + 1;
                            listener.onConfirmClick(view, n_year, n_month);
                        } else {
                            Log.w(TAG, "confirm listener is null");
                        }
                        // Dismisses whether or not a listener is set.
                        dialog.dismiss();
                    }
                });
            } else {
                btn_confirm.setVisibility(View.GONE);
            }

            // Cancel is shown only when cancel text was given; a click notifies the listener if
            // one is set, then dismisses.
            if (!TextUtils.isEmpty(btnCancel)) {
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCancelClick(view);
                        } else {
                            Log.w(TAG, "cancel listener is null");
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                btn_cancel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
            } else {
                // An empty title clears any text the layout supplies.
                tv_title.setText("");
            }
        }

        /**
         * 初始化时间
         */
        private void initDateTime() {
            // startCalendar is dereferenced without a check, so builder() needs it set beforehand.
            sYear = startCalendar.get(Calendar.YEAR);
            sMonth = startCalendar.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, hence the +1: March gives MONTH 2 and the label
            // "2024年3月".
            tv_Date.setText(sYear + "年" + (sMonth + 1) + "月");

            initYearWheelView(); //初始化年WheelView
            initMonthWheelView(); //初始化月WheelView
        }

        private void initYearWheelView() {
            yearAdapter = new NumericWheelAdapter(context, MIN_YEARS, MAX_YEARS);
            // A missing or empty label falls back to an empty label on the adapter.
            if (!TextUtils.isEmpty(yearLabers)) {
                yearAdapter.setLabel(yearLabers);
            } else {
                yearAdapter.setLabel("");
            }
            yearAdapter.setTextColor(textColor);
            yearAdapter.setTextSize(textSize);
            wheel_year.setViewAdapter(yearAdapter);
            wheel_year.setVisibleItems(VISIBLE_ITEMS);
            wheel_year.setBgColor(bgColor);

            // Picks the start or end year depending on setTimeType, then caps it at MAX_YEARS so
            // the index stays within the 21 items. Example: 2035 becomes 2030, item 20; 2024 gives
            // item 14.
            int dispYear = 0;
            if(isSetStartDataTime()){
                dispYear = sYear;
            }else{
                dispYear = eYear;
            }
            if(dispYear > MAX_YEARS){
                dispYear = MAX_YEARS;
            }
            wheel_year.setCurrentItem(dispYear - MIN_YEARS);
            wheel_year.setCyclic(false);// 是否可循环滑动


            // Side lines are drawn here instead of shadows or the centre line; the month wheel
            // below draws only the right one.
            wheel_year.setDrawShadows(false); //设置WheelView的Shadows
            // 设置两个Line 滚动的时候是中间字体背景
            wheel_year.setDrawLine(false);
            wheel_year.setDrawLeftLine(true);
            wheel_year.setDrawRightLine(true);
            wheel_year.setDrawLeftLineMid(true);
            wheel_year.setLeftLineStrokeWidth(Math.round(context.getResources().getDimension(R.dimen.size_dp_4)));
            wheel_year.setLeftLineColor(context.getResources().getColor(R.color.red_ff7b79));
            wheel_year.setRightLineColor(context.getResources().getColor(R.color.gray_e0));
            // The shared scroll listener reads both wheels, so a scroll on either one refreshes
            // the whole date label.
            wheel_year.addScrollingListener(startScrollListener); //添加ScrollingListener

            wheel_year.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Converts the item index back to a year, for example item 14 to 2024, and
                    // stores it in the start or end field.
                    if(isSetStartDataTime()){
                        sYear = newValue + MIN_YEARS;
                    }else{
                        eYear = newValue + MIN_YEARS;
                    }
                }
            });
        }

        private void initMonthWheelView() {
            // The "%02d" format shows months with two digits, for example 3 as 03; items 0 to 11
            // stand for months 1 to 12.
            monthAdapter = new NumericWheelAdapter(context, MIN_MONTH, MAX_MONTH, "%02d");
            if (!TextUtils.isEmpty(monthLabers)) {
                monthAdapter.setLabel(monthLabers);
            } else {
                monthAdapter.setLabel("");
            }
            wheel_month.setViewAdapter(monthAdapter);
            monthAdapter.setTextColor(textColor);
            monthAdapter.setTextSize(textSize);
            wheel_month.setVisibleItems(VISIBLE_ITEMS);
            wheel_month.setBgColor(bgColor);

            int dispMonth = 0;
            if(isSetStartDataTime()){
                dispMonth = sMonth;
            }else{
                dispMonth = eMonth;
            }
            if(dispMonth > MAX_MONTH){
                dispMonth = MAX_MONTH;
            }
            // dispMonth - 1 + 1 equals dispMonth, so the item index is Calendar's zero-based
            // month: MONTH 2 selects item 2, shown as 03.
            wheel_month.setCurrentItem(dispMonth - 1 + 1);
            wheel_month.setCyclic(false);// 是否可循环滑动
            wheel_month.setDrawShadows(false); //设置WheelView的Shadows
            // 设置两个Line 滚动的时候是中间字体背景
            wheel_month.setDrawLine(false);
            wheel_month.setDrawLeftLine(false);
            wheel_month.setDrawRightLine(true);
            wheel_month.setLeftLineColor(context.getResources().getColor(R.color.red_ff7b79));
            wheel_month.setRightLineColor(context.getResources().getColor(R.color.gray_e0));
            wheel_month.addScrollingListener(startScrollListener); //添加ScrollingListener
            wheel_month.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if(isSetStartDataTime()){
                        // Stores the one-based month, so item 2 becomes 3.
                        sMonth = newValue + 1;
                    }else{
                        eMonth = newValue + 1;
                    }
                }
            });
        }

        /**
         * 给WheelView添加滚动监听
         **/
        private OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {
            // Nothing needs to happen when scrolling starts.
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // Both wheels share this listener, so it ignores which wheel stopped and reads both.
            // Example: year item 6 and month item 11 give "2016年12月".
            @Override
            public void onScrollingFinished(WheelView wheel) {
                //拿到当前是哪一年的几月
                n_year = wheel_year.getCurrentItem() + MIN_YEARS;
                n_month = wheel_month.getCurrentItem() + 1;
                tv_Date.setText(n_year + "年" + n_month + "月");
            }
        };

        private boolean isSetStartDataTime(){
            // True while setTimeType is 0, which selects the start fields.
            return setTimeType == 0;
        }
    }

    /**
     * Callback for the dialog's two buttons; curMonth is one-based, from 1 to 12.
     */
    public interface CalenarDialogListener {
        public void onConfirmClick(View clickView, int curYear, int curMonth);

        public void onCancelClick(View clickView);
    }
}
