/*
 * Implements a dialog that lets the user pick a start and an end date-time, built through the
 * nested Builder. builder() inflates the layout and wires the buttons and title. It then copies
 * both Calendars into per-field ints and sets up five wheels for year, month, day, hour and
 * minute. A radio group chooses which of the two times the wheels edit; each switch re-reads both
 * Calendars and rebuilds every wheel. When a wheel finishes scrolling, its positions are combined
 * into a new time that replaces the start or end Calendar unless it lies in the past. Confirm
 * checks both Calendars against the current minute and reports an error type or the pair to the
 * listener.
 */
package com.lib.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvito.app_baselib.utils.DateUtils;
import com.lib.common.R;
import com.lib.common.widget.wheelView.OnWheelChangedListener;
import com.lib.common.widget.wheelView.OnWheelScrollListener;
import com.lib.common.widget.wheelView.WheelView;
import com.lib.common.widget.wheelView.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class CalendarDialog extends Dialog {
    /**
     * Error kinds passed to onConfirmError; the first two are reported both by the confirm button
     * and when a wheel finishes scrolling, the last two only by the confirm button.
     */
    public enum CalendarErrorType{
        CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR, //设置的开始时间小于当前时间
        CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR1, //设置的结束时间小于当前时间
        CALENDAR_ERROR_TYPE_END_DATE_LARGER_THAN_START_DATE, //设置的结束时间早于开始时间
        CALENDAR_ERROR_TYPE_END_DATE_EQUAL_START_DATE, //设置的结束时间等于开始时间
        CALENDAR_ERROR_TYPE_UNKNOWN;
    }

    /**
     * onConfirmClick receives the Builder's own Calendar objects. If they were supplied through
     * setStartCalendar or setEndCalendar, they are the caller's instances, already changed in
     * place by wheel scrolling.
     */
    public interface CalenarDialogListener{
        public void onCancelClick(View v);
        public void onConfirmClick(View v, Calendar s, Calendar e);
        public void onConfirmError(CalendarErrorType et);
    }

    /**
     * Package-private, so outside this package a dialog is obtained through Builder.builder(); it
     * always uses the R.style.dialog theme.
     */
    CalendarDialog(Context context)
    {
        this(context, R.style.dialog);
    }

    private CalendarDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Most setters only store a value that builder() reads once. The listener and the two
     * Calendars are read again later by the click and scroll handlers, so changing them after
     * builder() still affects those handlers.
     */
    public static class Builder {
        protected final String TAG = "CalendarDialog";
        private Context context;
        private View mainView;
        private TextView tv_title, tv_start_time, tv_end_time;
        private RadioGroup rgp_time;
        private RadioButton rbtn_start_datetime, rbtn_end_datetime;
        private Button btn_confirm, btn_cancel;
        private WheelView wheel_year, wheel_month, wheel_day, wheel_hour, wheel_mins;
        private ProgressBar prg_loading;
        private Handler handler;

        private final int MIN_YEARS = 2018;
        private final int MAX_YEARS = 2018 + 100;
        private final int MIN_MONTH = 1;
        private final int MAX_MONTH = 12;
        private final int MIN_DAY = 1;
        private final int MAX_DAY = 31;
        private final int MIN_HOUR = 0;
        private final int MAX_HOUR = 23;
        private final int MIN_MINS = 0;
        private final int MAX_MINS = 59;
        /**
         * Number of rows each wheel shows at once.
         */
        private final int VISIBLE_ITEMS = 5;
        /**
         * Working copy of the two selected times. Months are 0-based like Calendar.MONTH and days
         * are 1-based; initDateTime and resetCalendar overwrite them from the Calendars.
         */
        private int sYear,sMonth,sDay,sHour,sMins,//开始时间
                eYear,eMonth,eDay,eHour,eMins;//结束时间

        private Calendar startCalendar, endCalendar;

        private String title, btnConfirm, btnCancel;
        /**
         * Defaults to 0, so the wheels edit the start time until the radio group selects the end
         * time.
         */
        private int setTimeType;//0 设定开始时间，1 设定结束时间
        private String yearLabers = "", monthLabers = "",//时间分割显示的文本
                dayLabers = "", hourLabers = "", minsLabers = "";
        /**
         * Colours are ARGB ints; all three values are applied to every wheel's adapter or
         * background when that wheel is built.
         */
        private int textColor = 0xFF888888, bgColor = 0xFFFFFFFF, textSize = 14; //wheelview文字颜色、背景色、字体大小

        CalenarDialogListener listener;
        public Builder(Context context){
            this.context = context;
            // The no-argument Handler constructor binds to the calling thread's Looper, so the
            // Builder has to be created on a thread that has one, such as the main thread.
            handler = new Handler();
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Builder setStartCalendar(Calendar cal){
            this.startCalendar = cal;
            return this;
        }

        public Builder setEndCalendar(Calendar cal){
            this.endCalendar = cal;
            return this;
        }

        public Builder setBtnConfirm(String txt){
            this.btnConfirm = txt;
            return this;
        }

        public Builder setBtnCancel(String txt){
            this.btnCancel = txt;
            return this;
        }

        /**
         * Resource-id overloads resolve the string right away through the context given to the
         * constructor.
         */
        public Builder setBtnCancel(int res_id){
            this.btnCancel = context.getString(res_id);
            return this;
        }

        public Builder setBtnConfirm(int res_id){
            this.btnConfirm = context.getString(res_id);
            return this;
        }

        public Builder setListener(CalenarDialogListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder setYearLabers(String labers){
            this.yearLabers = labers;
            return this;
        }

        public Builder setMonthLabers(String labers){
            this.monthLabers = labers;
            return this;
        }

        public Builder setDayLabers(String labers){
            this.dayLabers = labers;
            return this;
        }

        public Builder setHourLabers(String labers){
            this.hourLabers = labers;
            return this;
        }

        public Builder setMinsLabers(String labers){
            this.minsLabers = labers;
            return this;
        }

        public Builder setTextColor(int color)
        {
            this.textColor = color;
            return this;
        }

        public Builder setBgColor(int color)
        {
            this.bgColor = color;
            return this;
        }

        public Builder setTextSize(int size)
        {
            this.textSize = size;
            return this;
        }

        /**
         * The order is required: initViews finds the views, initDateTime writes to them, and
         * setOnListener hooks the radio group. The dialog is returned unshown, so the caller must
         * call show().
         */
        public CalendarDialog builder() {
            // Inflated without a parent, so the root view's own layout params are replaced by the
            // MATCH_PARENT by WRAP_CONTENT params passed to addContentView.
            mainView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_dialog, null);
            final CalendarDialog dialog = new CalendarDialog(context);

            // Touching outside dismisses the dialog without calling onCancelClick, which only the
            // cancel button triggers.
            dialog.setCanceledOnTouchOutside(true);
            dialog.addContentView(mainView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            initViews(dialog, mainView);
            initDateTime();
            setOnListener();

            return dialog;
        }

        private void initViews(final CalendarDialog dialog, View view){
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            rgp_time = (RadioGroup) view.findViewById(R.id.rgp_time);
            rbtn_start_datetime = (RadioButton) view.findViewById(R.id.rbtn_start_datetime);
            rbtn_start_datetime.setText(R.string.start_date_time);
            rbtn_end_datetime = (RadioButton) view.findViewById(R.id.rbtn_end_datetime);
            rbtn_end_datetime.setText(R.string.end_date_time);
            btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
            btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            wheel_year = (WheelView) view.findViewById(R.id.wheel_year);
            wheel_month = (WheelView) view.findViewById(R.id.wheel_month);
            wheel_day = (WheelView) view.findViewById(R.id.wheel_day);
            wheel_hour = (WheelView) view.findViewById(R.id.wheel_hour);
            wheel_mins = (WheelView) view.findViewById(R.id.wheel_mins);
            prg_loading = (ProgressBar) view.findViewById(R.id.prg_loading);

            // A null or empty confirm text hides the button and installs no click handler, so a
            // Builder with no setBtnConfirm call yields a dialog that cannot confirm.
            if (!TextUtils.isEmpty(btnConfirm)){
                btn_confirm.setText(btnConfirm);
                btn_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current time is taken at click time, not when the dialog was built.
                        Calendar c = Calendar.getInstance();
                        if(listener != null)
                        {
                            // All three times are cut to whole minutes since the epoch. For
                            // example, a start at 10:05:30 and a click at 10:05:59 both give the
                            // same minute, so s < n is false and the start counts as not past.
                            // Both Calendars are non-null here because initDateTime fills in
                            // defaults.
                            long e = endCalendar.getTimeInMillis()/1000/60;
                            long s = startCalendar.getTimeInMillis()/1000/60;
                            long n = c.getTimeInMillis()/1000/60;

                            // Only the first failing check is reported. For example, with start
                            // 09:00, end 08:00 and now 10:00, only
                            // CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR is sent, even though end is
                            // also before start.
                            if (s < n)
                            {
                                listener.onConfirmError(CalendarErrorType.CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR);
                            }else if(e < n)
                            {
                                listener.onConfirmError(CalendarErrorType.CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR1);
                            }else if(e < s)
                            {
                                listener.onConfirmError(CalendarErrorType.CALENDAR_ERROR_TYPE_END_DATE_LARGER_THAN_START_DATE);
                            }else if(e == s)
                            {
                                listener.onConfirmError(CalendarErrorType.CALENDAR_ERROR_TYPE_END_DATE_EQUAL_START_DATE);
                            }else {
                                listener.onConfirmClick(v, startCalendar, endCalendar);
                            }
                        }else{
                            Log.w(TAG, "confirm listener is null");
                        }
                        // Runs whatever the outcome, including after an error or with no listener,
                        // so the user cannot correct the choice in the same dialog.
                        dialog.dismiss();
                    }
                });
            }else{
                btn_confirm.setVisibility(View.GONE);
            }

            // Same rule as confirm: without cancel text the button is hidden and has no handler.
            if (!TextUtils.isEmpty(btnCancel)){
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null)
                        {
                            listener.onCancelClick(v);
                        }else{
                            Log.w(TAG, "cancel listener is null");
                        }
                        dialog.dismiss();
                    }
                });
            }else {
                btn_cancel.setVisibility(View.GONE);
            }

            // An empty or null title clears any text the layout provides.
            if(!TextUtils.isEmpty(title)){
                tv_title.setText(title);
            }else{
                tv_title.setText("");
            }
        }

        /**
         * A missing Calendar defaults to now, so both times start equal. Confirming in the same
         * minute then reports CALENDAR_ERROR_TYPE_END_DATE_EQUAL_START_DATE, and in a later minute
         * CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR.
         */
        private void initDateTime(){
            if(startCalendar == null){
                startCalendar = Calendar.getInstance();
            }
            if (endCalendar == null){
                endCalendar = Calendar.getInstance();
            }

            sYear = startCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based (January is 0), while Calendar.DATE is the 1-based day of
            // the month.
            sMonth = startCalendar.get(Calendar.MONTH);
            sDay = startCalendar.get(Calendar.DATE);
            sHour = startCalendar.get(Calendar.HOUR_OF_DAY);
            sMins = startCalendar.get(Calendar.MINUTE);

            eYear = endCalendar.get(Calendar.YEAR);
            eMonth = endCalendar.get(Calendar.MONTH);
            eDay = endCalendar.get(Calendar.DATE);
            eHour = endCalendar.get(Calendar.HOUR_OF_DAY);
            eMins = endCalendar.get(Calendar.MINUTE);

            // The two labels show both chosen times whichever one the wheels are editing; only
            // onScrollingFinished refreshes them afterwards.
            tv_start_time.setText(DateUtils.getFormatedDate(startCalendar.getTimeInMillis(), DateUtils.formaterYMDHM,""));
            tv_end_time.setText(DateUtils.getFormatedDate(endCalendar.getTimeInMillis(), DateUtils.formaterYMDHM, ""));

            // The day wheel sizes itself from sYear/sMonth or eYear/eMonth, which were already
            // filled above, not from the other wheels.
            initYearWheelView();
            initMonthWheelView();
            initDayWheelView();
            initHourWheelView();
            initMinsWheelView();
        }

        private void initYearWheelView()
        {
            // The year range starts at the current year, not at MIN_YEARS: item 0 is this year and
            // item 100 is this year plus 100. A Calendar year two ahead maps to item 2, and an
            // earlier year gives a negative index, which is passed to the wheel as is.
            final int minYear = Calendar.getInstance().get(Calendar.YEAR);
            final int maxYear = minYear + 100;
            NumericWheelAdapter re = new NumericWheelAdapter(context, minYear, maxYear);
            if (!TextUtils.isEmpty(yearLabers))
            {
                re.setLabel(yearLabers);
            }else{
                re.setLabel("");
            }
            re.setTextColor(textColor);
            re.setTextSize(textSize);
            wheel_year.setViewAdapter(re);
            wheel_year.setVisibleItems(VISIBLE_ITEMS);
            wheel_year.setBgColor(bgColor);


            final int MIN_ITEM = 0;
            int val = 0;
            if(isSetStartDataTime())
            {
                val = sYear;
            }else {
                val = eYear;
            }
            // This tests eYear in both modes; when eYear is beyond the range, the wheel is placed
            // on maxYear.
            if (eYear > maxYear){
                val = maxYear;
            }
            wheel_year.setCurrentItem(val - minYear + MIN_ITEM);
            // Cyclic wheels wrap from the last item back to the first while scrolling.
            wheel_year.setCyclic(true);
            wheel_year.setDrawShadows(false);
            wheel_year.setDrawLine(false);
            wheel_year.setDrawLeftLine(true);
            wheel_year.setDrawRightLine(true);
            wheel_year.setDrawLeftLineMid(true);
            wheel_year.setLeftLineStrokeWidth(Math.round(context.getResources().getDimension(R.dimen.size_dp_4)));
            wheel_year.setLeftLineColor(context.getResources().getColor(R.color.red_ff7b79));
            wheel_year.setRightLineColor(context.getResources().getColor(R.color.gray_e0));
            // Removing before adding keeps startScrollListener registered once per wheel when
            // resetCalendar rebuilds the wheels.
            wheel_year.removeScrollingListener(startScrollListener);
            wheel_year.addScrollingListener(startScrollListener);

            wheel_year.addChangingListener(new OnWheelChangedListener()
            {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue)
                {
                    if(isSetStartDataTime())
                    {
                        // newValue is the item index, so the year is rebuilt from minYear captured
                        // when this wheel was set up.
                        sYear = minYear + newValue;
                    }else
                    {
                        eYear = minYear + newValue;
                    }
                    // Rebuilds the day wheel so its length follows the new year, for February in a
                    // year divisible by 4 versus one that is not.
                    initDayWheelView();
                }
            });
        }

        private void initMonthWheelView()
        {
            // With MIN_ITEM 1 the offset below is zero, so the item index equals the 0-based
            // month; for example, sMonth 0 selects item 0, shown as 01 through the %02d format.
            final int MIN_ITEM = 1;
            NumericWheelAdapter re = new NumericWheelAdapter(context, MIN_MONTH, MAX_MONTH, "%02d");
            if (!TextUtils.isEmpty(monthLabers))
            {
                re.setLabel(monthLabers);
            }else {
                re.setLabel("");
            }

            wheel_month.setViewAdapter(re);
            re.setTextColor(textColor);
            re.setTextSize(textSize);
            wheel_month.setVisibleItems(VISIBLE_ITEMS);
            wheel_month.setBgColor(bgColor);
            int val = 0;
            if(isSetStartDataTime())
            {
                val = sMonth;
            }else {
                val = eMonth;
            }

            // Calendar.MONTH normally stays within 0 to 11, so this bound only affects values
            // outside that range.
            if (val > 12){
                val = 12;
            }
            wheel_month.setCurrentItem(val + (MIN_ITEM - 1));
            wheel_month.setCyclic(true);
            wheel_month.setDrawShadows(false);
            wheel_month.setDrawLine(false);
            wheel_month.setDrawLeftLine(false);
            wheel_month.setDrawRightLine(true);
            wheel_month.setLeftLineColor(context.getResources().getColor(R.color.red_ff7b79));
            wheel_month.setRightLineColor(context.getResources().getColor(R.color.gray_e0));
            wheel_month.removeScrollingListener(startScrollListener);
            wheel_month.addScrollingListener(startScrollListener);

            wheel_month.addChangingListener(new OnWheelChangedListener()
            {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue)
                {
                    if(isSetStartDataTime())
                    {
                        // The stored month is the 0-based index, as Calendar.MONTH gives it, and
                        // the day wheel is rebuilt to match that month's length.
                        sMonth = newValue;
                    }else {
                        eMonth = newValue;
                    }
                    // The day wheel reads the month just stored, so February shrinks the list to
                    // 28 or 29 items.
                    initDayWheelView();
                }
            });
        }

        /**
         * Rebuilt from scratch each time year or month changes, with a new adapter, and the stored
         * day clamped to the new month length.
         */
        private void initDayWheelView()
        {

            final int MIN_ITEM = 1;
            int maxDays = MAX_DAY;

            Log.v(TAG, "year = " + sYear + " month = " + sMonth);
            if(isSetStartDataTime())
            {
                // getDay expects a 1-based month, hence the + 1; for example, sMonth 1 (February)
                // becomes getDay(year, 2).
                maxDays = getDay(sYear, sMonth + 1);
            }else {
                maxDays = getDay(eYear, eMonth + 1);
            }
            Log.v(TAG, "maxDay = " + maxDays);

            // Math.min caps the list at 31 items even if getDay returned more.
            NumericWheelAdapter re = new NumericWheelAdapter(context, MIN_DAY, Math.min(MAX_DAY, maxDays), "%02d");
            if (!TextUtils.isEmpty(dayLabers))
            {
                re.setLabel(dayLabers);
            }else {
                re.setLabel("");
            }

            wheel_day.setViewAdapter(re);
            re.setTextColor(textColor);
            re.setTextSize(textSize);
            wheel_day.setVisibleItems(VISIBLE_ITEMS);
            wheel_day.setBgColor(bgColor);
            int val = 0;
            if(isSetStartDataTime())
            {
                val = sDay;
            }else {
                val = eDay;
            }


            // A day past the month's end is pulled back; for example, day 31 carried into a 30-day
            // month becomes 30 and selects item 29.
            if (val > maxDays){
                val = maxDays;
            }
            // Item index is the day minus one, since the list starts at MIN_DAY 1.
            wheel_day.setCurrentItem(val - MIN_ITEM);
            wheel_day.setCyclic(true);
            wheel_day.setDrawShadows(false);
            wheel_day.setDrawLine(false);
            wheel_day.setDrawLeftLine(false);
            wheel_day.setDrawRightLine(false);
            wheel_day.setLeftLineColor(context.getResources().getColor(R.color.red_ff7b79));
            wheel_day.setRightLineColor(context.getResources().getColor(R.color.gray_e0));
            wheel_day.removeScrollingListener(startScrollListener);
            wheel_day.addScrollingListener(startScrollListener);

            wheel_day.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if(isSetStartDataTime())
                    {
                        // Stores the 1-based day, undoing the index offset used when setting the
                        // current item.
                        sDay = newValue + 1;
                    }else {
                        eDay = newValue + 1;
                    }
                }
            });
        }

        //得到某年某月的天数
        int getDay(int year, int month)
        {
            // Months here are 1-based. Leap years are decided by year % 4 == 0 alone, so any year
            // divisible by 4 gets a 29-day February.
            boolean isLeapyear = false;
            if(year % 4 == 0)
            {
                isLeapyear = true;
            }else {
                isLeapyear = false;
            }
            int days = 30;//默认显示30天
            switch (month)
            {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    days = 31;
                    break;
                case 2:
                    if(isLeapyear)
                    {
                        days = 29;
                    }else {
                        days = 28;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    days = 30;
                    break;
                // A month outside 1 to 12 keeps the preset 30 days.
                default:
                    //默认显示30天
                    break;
            }

            Log.v(TAG, "flag = " + isLeapyear + " month = " + month);
            return days;
        }

        /**
         * Item index equals the hour, 0 to 23, because MIN_ITEM is 0.
         */
        private void initHourWheelView()
        {
            final int MIN_ITEM = 0;
            NumericWheelAdapter re = new NumericWheelAdapter(context, MIN_HOUR, MAX_HOUR, "%02d");
            if (!TextUtils.isEmpty(hourLabers))
            {
                re.setLabel(hourLabers);
            }else {
                re.setLabel("");
            }

            wheel_hour.setViewAdapter(re);
            re.setTextColor(textColor);
            re.setTextSize(textSize);
            wheel_hour.setVisibleItems(VISIBLE_ITEMS);
            wheel_hour.setBgColor(bgColor);
            int val = 0;
            if(isSetStartDataTime())
            {
                val = sHour;
            }else {
                val = eHour;
            }

            // HOUR_OF_DAY stays within 0 to 23, so the clamp only guards values outside that
            // range.
            if (val > MAX_HOUR){
                val = MAX_HOUR;
            }
            wheel_hour.setCurrentItem(val + MIN_ITEM);
            wheel_hour.setCyclic(true);
            wheel_hour.setDrawShadows(false);
            wheel_hour.setDrawLine(false);
            wheel_hour.setDrawLeftLine(false);
            wheel_hour.setDrawRightLine(true);
            wheel_hour.setLeftLineColor(context.getResources().getColor(R.color.red_ff7b79));
            wheel_hour.setRightLineColor(context.getResources().getColor(R.color.gray_e0));

            wheel_hour.removeScrollingListener(startScrollListener);
            wheel_hour.addScrollingListener(startScrollListener);

            wheel_hour.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if(isSetStartDataTime())
                    {
                        sHour = newValue + MIN_ITEM;
                    }else {
                        eHour = newValue + MIN_ITEM;
                    }
                }
            });
        }

        /**
         * Same layout as the hour wheel: item index equals the minute, 0 to 59.
         */
        private void initMinsWheelView()
        {
            final int MIN_ITEM = 0;
            NumericWheelAdapter re = new NumericWheelAdapter(context, MIN_MINS, MAX_MINS, "%02d");
            if (!TextUtils.isEmpty(minsLabers))
            {
                re.setLabel(minsLabers);
            }else {
                re.setLabel("");
            }

            wheel_mins.setViewAdapter(re);
            re.setTextColor(textColor);
            re.setTextSize(textSize);
            wheel_mins.setVisibleItems(VISIBLE_ITEMS);
            wheel_mins.setBgColor(bgColor);
            int val = 0;
            if(isSetStartDataTime())
            {
                val = sMins;
            }else {
                val = eMins;
            }


            if (val > MAX_MINS){
                val = MAX_MINS;
            }
            wheel_mins.setCurrentItem(val + MIN_ITEM);
            wheel_mins.setCyclic(true);
            wheel_mins.setDrawShadows(false);
            wheel_mins.setDrawLine(false);
            wheel_mins.setDrawLeftLine(false);
            wheel_mins.setDrawRightLine(true);
            // Together with the thicker right line set below, this draws the red right-edge marker
            // that matches the left marker on the year wheel.
            wheel_mins.setDrawRigthLineMid(true);
            wheel_mins.setRightLineStrokeWidth(Math.round(context.getResources().getDimension(R.dimen.size_dp_2)));
            wheel_mins.setLeftLineColor(context.getResources().getColor(R.color.gray_e0));
            wheel_mins.setRightLineColor(context.getResources().getColor(R.color.red_ff7b79));

            wheel_mins.removeScrollingListener(startScrollListener);
            wheel_mins.addScrollingListener(startScrollListener);

            // The minute stored here is not what updates the Calendars; onScrollingFinished reads
            // wheel_mins.getCurrentItem() directly.
            wheel_mins.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if(isSetStartDataTime())
                    {
                        sMins = newValue + MIN_ITEM;
                    }else {
                        sMins = newValue + MIN_ITEM;
                    }
                }
            });
        }

        /**
         * Only the radio group is hooked here; the button handlers were installed in initViews.
         */
        private void setOnListener()
        {
            rgp_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // An id matching neither radio button leaves setTimeType unchanged but still
                    // triggers resetCalendar.
                    if(checkedId == R.id.rbtn_start_datetime)
                    {
                        setTimeType = 0;
                    }else if(checkedId == R.id.rbtn_end_datetime){
                        setTimeType = 1;
                    }
                    // Switching modes discards values held only in the int fields, for example a
                    // rejected past time, and redraws the wheels from the stored Calendars.
                    resetCalendar();
                }
            });
        }

        /**
         * Relies on initDateTime having already made both Calendars non-null; unlike initDateTime,
         * it does not refresh the two time labels.
         */
        private void resetCalendar()
        {
            sYear = startCalendar.get(Calendar.YEAR);
            sMonth = startCalendar.get(Calendar.MONTH);
            sDay = startCalendar.get(Calendar.DATE);
            sHour = startCalendar.get(Calendar.HOUR_OF_DAY);
            sMins = startCalendar.get(Calendar.MINUTE);
            eYear = endCalendar.get(Calendar.YEAR);
            eMonth = endCalendar.get(Calendar.MONTH);
            eDay = endCalendar.get(Calendar.DATE);
            eHour = endCalendar.get(Calendar.HOUR_OF_DAY);
            eMins = endCalendar.get(Calendar.MINUTE);

            initYearWheelView();
            initMonthWheelView();
            initDayWheelView();
            initHourWheelView();
            initMinsWheelView();
        }


        /**
         * One shared listener is attached to all five wheels, so settling any single wheel
         * rebuilds the whole time from every wheel's position.
         */
        private OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                final int MIN_ITEM = 0;
                // The year offset is the current year at scroll time, matching minYear from
                // initYearWheelView as long as the year has not changed since the wheel was built.
                int n_year = wheel_year.getCurrentItem() + Calendar.getInstance().get(Calendar.YEAR);
                // Month and day indexes are turned into 1-based values here; the month is turned
                // back to 0-based in the set call below.
                int n_month = wheel_month.getCurrentItem() + 1;//月默认从1开始
                int n_day = wheel_day.getCurrentItem() + 1;//日默认从1开始
                int n_hour = wheel_hour.getCurrentItem() + MIN_ITEM;
                int n_mins = wheel_mins.getCurrentItem() + MIN_ITEM;

                // set(year, month, day, hour, minute) leaves seconds and milliseconds from the
                // current time, so a choice made when the clock shows 42 seconds keeps those 42
                // seconds.
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.set(n_year,n_month-1,n_day,n_hour,n_mins);

                if(isSetStartDataTime())
                {
                    // Compared in milliseconds, unlike the minute-level check on confirm. A past
                    // value is reported and not stored, so the Calendar and its label keep their
                    // earlier time.
                    if (newCalendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
                    {
                        if (listener != null)
                        {
                            listener.onConfirmError(CalendarErrorType.CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR);
                        }
                    }else
                    {
                        // setTimeInMillis changes the existing Calendar object in place instead of
                        // replacing it, so any caller holding that instance sees the new time.
                        startCalendar.setTimeInMillis(newCalendar.getTimeInMillis());
                        tv_start_time.setText(DateUtils.getFormatedDate(startCalendar.getTimeInMillis(), DateUtils.formaterYMDHM, ""));
                    }
                }
                else {
                    if (newCalendar.getTimeInMillis() < Calendar.getInstance().getTimeInMillis())
                    {
                        if (listener != null)
                        {
                            listener.onConfirmError(CalendarErrorType.CALENDAR_ERROR_TYPE_SETUP_DATE_ERROR1);
                        }
                    }else
                    {
                        endCalendar.setTimeInMillis(newCalendar.getTimeInMillis());
                        tv_end_time.setText(DateUtils.getFormatedDate(endCalendar.getTimeInMillis(), DateUtils.formaterYMDHM, ""));
                    }
                }
            }
        };

        /**
         * Mode 0 means the wheels edit the start time; any other value means the end time.
         */
        private boolean isSetStartDataTime()
        {
            return setTimeType == 0 ? true : false;
        }
    }


}
