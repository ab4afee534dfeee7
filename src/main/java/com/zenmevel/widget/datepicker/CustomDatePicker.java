/*
 * Bottom-docked dialog of five NumberPicker columns for choosing a date and time between two
 * bounds. The constructor parses the bounds and builds the dialog, and show parses a start value,
 * clamps it to the bounds and fills the five int fields. Those fields are the shared state: every
 * column change copies all pickers into them, and updatePickers recomputes each column's range
 * from the top down and clamps the fields, so the OK button only formats them.
 */
package com.zenmevel.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.zenmevel.R;
import com.zenmevel.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 滚轮日期时间选择对话框。
 * 可选范围由构造时的开始、结束时间（yyyy-MM-dd HH:mm）限定，选中结果以 yyyy-MM-dd HH:mm 回调。
 * 隐藏的列（日、时、分）保留 show() 传入的值。
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DAY = "yyyy-MM-dd";

    /**
     * 选中时间的回调，time 格式为 yyyy-MM-dd HH:mm
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private int year, month, day, hour, minute;
    /**
     * Applied to every column on each update through setPicker.
     */
    private boolean isLoop = true;

    private Dialog datePickerDialog;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        startCalendar = parse(startDate);
        endCalendar = parse(endDate);
        initDialog(context);
    }

    private void initDialog(Context context) {
        datePickerDialog = new Dialog(context, R.style.dialog_custom);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setContentView(R.layout.dialog_date_picker);
        Window window = datePickerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        yearPicker = (NumberPicker) datePickerDialog.findViewById(R.id.date_picker_np_year);
        monthPicker = (NumberPicker) datePickerDialog.findViewById(R.id.date_picker_np_month);
        dayPicker = (NumberPicker) datePickerDialog.findViewById(R.id.date_picker_np_day);
        hourPicker = (NumberPicker) datePickerDialog.findViewById(R.id.date_picker_np_hour);
        minutePicker = (NumberPicker) datePickerDialog.findViewById(R.id.date_picker_np_minute);

        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // All five are reread, not just the changed picker, so the fields match the screen
                // before the ranges are recomputed.
                year = yearPicker.getValue();
                month = monthPicker.getValue();
                day = dayPicker.getValue();
                hour = hourPicker.getValue();
                minute = minutePicker.getValue();
                updatePickers();
            }
        };
        yearPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);

        datePickerDialog.findViewById(R.id.date_picker_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.findViewById(R.id.date_picker_tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month is already 1-based, so it prints as-is; e.g. 2019, 5, 1, 8, 30 becomes
                // 2019-05-01 08:30.
                String time = String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
                handler.handle(time);
                datePickerDialog.dismiss();
            }
        });
    }

    /**
     * 打开选择框，time 为 yyyy-MM-dd HH:mm 或 yyyy-MM-dd（日可以是一位，如 2019-05-1）
     */
    public void show(String time) {
        // Unparseable input yields the current time, which is then clamped like any other value.
        Calendar calendar = parse(time);
        // 超出可选范围时取最近的边界
        if (calendar.before(startCalendar)) {
            // The bound itself is used; below, only its fields are read.
            calendar = startCalendar;
        } else if (calendar.after(endCalendar)) {
            calendar = endCalendar;
        }
        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, while the fields and pickers use 1..12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        updatePickers();
        datePickerDialog.show();
    }

    /**
     * 是否显示时和分
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        datePickerDialog.findViewById(R.id.date_picker_ll_hour).setVisibility(visibility);
        datePickerDialog.findViewById(R.id.date_picker_ll_minute).setVisibility(visibility);
    }

    /**
     * 是否隐藏日（只选年月）
     */
    public void hideDay(boolean hide) {
        datePickerDialog.findViewById(R.id.date_picker_ll_day).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * 是否允许循环滚动
     */
    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
        // Before the first show the fields are zero, so this clamps them to the earliest allowed
        // values.
        updatePickers();
    }

    /**
     * 按开始、结束时间限定每一列的范围，并把当前值放进范围内。
     * 上一级列等于开始（结束）时间时，下一级列从开始（到结束）时间的值起（止）。
     */
    private void updatePickers() {
        int startYear = startCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);
        year = setPicker(yearPicker, startYear, endYear, year);
        boolean atStart = year == startYear;
        boolean atEnd = year == endYear;

        int startMonth = startCalendar.get(Calendar.MONTH) + 1;
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        // Example: with bounds 2019-05-20 08:30 and 2020-03-10 18:00, year 2019 limits months to
        // 5..12, year 2020 to 1..3, and any year between would allow 1..12.
        month = setPicker(monthPicker, atStart ? startMonth : 1, atEnd ? endMonth : 12, month);
        atStart = atStart && month == startMonth;
        atEnd = atEnd && month == endMonth;

        Calendar monthCalendar = Calendar.getInstance();
        monthCalendar.clear();
        monthCalendar.set(year, month - 1, 1);
        // clear() zeroes the time fields so only year and month decide the length, e.g. February
        // 2020 gives 29.
        int maxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        // A day left over from a longer month is clamped here, e.g. 31 becomes 30 when switching
        // to April.
        day = setPicker(dayPicker, atStart ? startDay : 1, atEnd ? endDay : maxDay, day);
        atStart = atStart && day == startDay;
        atEnd = atEnd && day == endDay;

        int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
        hour = setPicker(hourPicker, atStart ? startHour : 0, atEnd ? endHour : 23, hour);
        atStart = atStart && hour == startHour;
        atEnd = atEnd && hour == endHour;

        // Continuing the example, 2019-05-20 at hour 8 allows minutes 30..59, while any other hour
        // allows 0..59.
        minute = setPicker(minutePicker, atStart ? startCalendar.get(Calendar.MINUTE) : 0,
                atEnd ? endCalendar.get(Calendar.MINUTE) : 59, minute);
    }

    private int setPicker(NumberPicker picker, int min, int max, int value) {
        // Clamp first, e.g. min 5, max 12, value 14 gives 12, which is returned so the caller
        // stores what is shown.
        int current = Math.max(min, Math.min(max, value));
        // 先放宽范围再设置，避免新的最小值大于旧的最大值
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(current);
        picker.setWrapSelectorWheel(isLoop);
        return current;
    }

    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The full pattern is tried first; a date-only string fails it and falls through to
            // the day pattern, which also accepts a one-digit day.
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            try {
                calendar.setTime(new SimpleDateFormat(FORMAT_DAY, Locale.CHINA).parse(time));
            } catch (ParseException e1) {
                // When both patterns fail, the calendar keeps the current time from getInstance.
                LogUtil.e("日期选择-->时间格式错误:" + time);
            }
        }
        return calendar;
    }
}
