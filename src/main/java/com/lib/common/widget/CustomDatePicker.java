/*
 * Shows a bottom dialog of NumberPickers for year, month, day and, optionally, hour and minute.
 * show parses the initial text into a Calendar, sets each picker's range and value from it, and
 * keeps the day range matched to the chosen month. The select button builds a Calendar from the
 * pickers and passes it to the handler formatted as "yyyy/MM/dd HH:mm". showSpecificTime and
 * setIsLoop must be called before show, because show reads them while building the pickers.
 */
package com.lib.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lib.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期（可选时间）选择对话框：show 传入 "yyyy/MM/dd HH:mm" 的初始值，确定后回调同样格式的时间
 */
public class CustomDatePicker {

    private static final String FORMAT = "yyyy/MM/dd HH:mm";

    private final Context context;
    private boolean showTime = true;
    private boolean isLoop = true;
    private ResultHandler handler;

    public CustomDatePicker(Context context) {
        this.context = context;
    }

    /**
     * 是否显示时、分（不显示时回调的时分为初始值中的时分）
     */
    public void showSpecificTime(boolean show) {
        this.showTime = show;
    }

    /**
     * 滚动到头后是否循环
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public void setResultHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /**
     * 显示选择框
     *
     * @param time 初始时间 "yyyy/MM/dd HH:mm"（也可只有日期）
     */
    public void show(String time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(time));

        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_date_picker);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        int year = calendar.get(Calendar.YEAR);
        // The years span from 100 before the initial year to 50 after it, so 2020 gives 1920 to
        // 2070.
        final NumberPicker npYear = picker(dialog, R.id.np_year, year - 100, year + 50, year);
        final NumberPicker npMonth = picker(dialog, R.id.np_month, 1, 12, calendar.get(Calendar.MONTH) + 1);
        // The day range starts from the initial month, for example 1 to 30 for a date in April.
        final NumberPicker npDay = picker(dialog, R.id.np_day, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final NumberPicker npHour = picker(dialog, R.id.np_hour, 0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        final NumberPicker npMinute = picker(dialog, R.id.np_minute, 0, 59, calendar.get(Calendar.MINUTE));
        dialog.findViewById(R.id.ll_time).setVisibility(showTime ? View.VISIBLE : View.GONE);

        // 年、月变化时更新当月天数
        NumberPicker.OnValueChangeListener monthChanged = (picker, oldVal, newVal) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
            int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Clamping first keeps the day valid: with 31 March selected, changing the month to 2
            // in 2023 gives a max of 28, so the day becomes 28.
            if (npDay.getValue() > max) {
                npDay.setValue(max);
            }
            npDay.setMaxValue(max);
        };
        npYear.setOnValueChangedListener(monthChanged);
        npMonth.setOnValueChangedListener(monthChanged);

        ((TextView) dialog.findViewById(R.id.tv_title)).setText(showTime ? R.string.select_date_time : R.string.select_date);
        // Both the cancel button, through dialog.cancel, and a back press arrive here, so
        // handler.cancle runs for either one.
        dialog.setOnCancelListener(d -> {
            if (handler != null) {
                handler.cancle();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.findViewById(R.id.tv_select).setOnClickListener(v -> {
            Calendar selected = Calendar.getInstance();
            // clear() zeroes the seconds and milliseconds left over from getInstance, so the
            // result is exactly the picked minute.
            selected.clear();
            selected.set(npYear.getValue(), npMonth.getValue() - 1, npDay.getValue(), npHour.getValue(), npMinute.getValue());
            // dismiss, unlike cancel, does not fire the cancel listener, so a confirmed choice
            // never also reports cancle.
            dialog.dismiss();
            if (handler != null) {
                handler.handle(new SimpleDateFormat(FORMAT, Locale.getDefault()).format(selected.getTime()));
            }
        });
        dialog.show();
    }

    private NumberPicker picker(Dialog dialog, int id, int min, int max, int value) {
        NumberPicker picker = dialog.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Wrapping applies to every picker, so with looping on, scrolling past month 12 returns to
        // 1 without changing the year.
        picker.setWrapSelectorWheel(isLoop);
        return picker;
    }

    private Date parse(String time) {
        if (time != null) {
            // The full format is tried first and the date-only format second: "2020/05/01" fails
            // the first and parses to midnight, while null or unparsable text falls back to the
            // current time.
            for (String format : new String[]{FORMAT, "yyyy/MM/dd"}) {
                try {
                    return new SimpleDateFormat(format, Locale.getDefault()).parse(time);
                } catch (ParseException e) {
                    // 试下一个格式
                }
            }
        }
        return new Date();
    }

    public interface ResultHandler {
        void handle(String time);

        void cancle();
    }
}
