/*
 * Shows a date dialog, optionally followed by a time dialog, starting from the TextView's text or
 * the constructor's initial value. The chosen Calendar is clamped to maxDate and formatted, then
 * written to the TextView and passed to onOk. The same format both parses the starting value and
 * formats the result, so call setShowTime and setSimpleDateFormat before showing. Each show builds
 * new dialogs and a fresh Calendar.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期（可选带时间）选择：选中后按 simpleDateFormat 格式写入 TextView 或回调 OnPickerListener
 */
public class DatePickDialogUtil {

    public interface OnPickerListener {
        void onCancel();

        void onOk(String time);
    }

    private final Context context;
    private final String initDateTime;
    /**
     * -1, or any value that is not positive, means no upper limit; otherwise it is in epoch
     * milliseconds.
     */
    private long maxDate = -1;
    private boolean showTime = false;
    /**
     * Null means a default pattern is picked from showTime each time a format is needed.
     */
    private SimpleDateFormat simpleDateFormat;
    private OnPickerListener onPickerListener;

    public DatePickDialogUtil(Activity activity, String initDateTime) {
        this.context = activity;
        this.initDateTime = initDateTime;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setSimpleDateFormat(SimpleDateFormat simpleDateFormat) {
        this.simpleDateFormat = simpleDateFormat;
    }

    public void setOnPickerListener(OnPickerListener onPickerListener) {
        this.onPickerListener = onPickerListener;
    }

    private SimpleDateFormat getFormat() {
        if (simpleDateFormat != null) {
            return simpleDateFormat;
        }
        // A new instance on each call, so the default pattern follows showTime as it is at that
        // moment.
        return new SimpleDateFormat(showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.getDefault());
    }

    private Calendar initCalendar(String text) {
        Calendar calendar = Calendar.getInstance();
        // Non-empty passed text wins over initDateTime; empty text falls back to initDateTime.
        String value = !TextUtils.isEmpty(text) ? text : initDateTime;
        if (!TextUtils.isEmpty(value)) {
            // Unparseable text is ignored, and the dialog opens on the current date and time.
            try {
                Date date = getFormat().parse(value);
                if (date != null) {
                    calendar.setTime(date);
                }
            } catch (Exception ignored) {
            }
        }
        return calendar;
    }

    /**
     * 选中的时间写入 textView
     */
    public void dateTimePicKDialog(final TextView textView) {
        // A null textView starts from initDateTime and skips writing any text.
        show(textView == null ? null : textView.getText().toString(), textView);
    }

    /**
     * 选中的时间通过 OnPickerListener 返回
     */
    public void dateTimePicKDialog() {
        show(null, null);
    }

    private void show(String current, final TextView textView) {
        final Calendar calendar = initCalendar(current);
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based, as Calendar expects, so it is stored unchanged; in
                // date-only mode the hour and minute keep their starting values.
                calendar.set(year, month, dayOfMonth);
                if (showTime) {
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            deliver(calendar, textView);
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                } else {
                    deliver(calendar, textView);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // This limits the date picker, but the time dialog can still go past maxDate on the same
        // day, which is why deliver clamps again.
        if (maxDate > 0) {
            dateDialog.getDatePicker().setMaxDate(maxDate);
        }
        // Fires when the date dialog is cancelled.
        dateDialog.setOnCancelListener(dialog -> {
            if (onPickerListener != null) {
                onPickerListener.onCancel();
            }
        });
        dateDialog.show();
    }

    private void deliver(Calendar calendar, TextView textView) {
        // Example: any pick later than maxDate is replaced by maxDate itself before formatting.
        if (maxDate > 0 && calendar.getTimeInMillis() > maxDate) {
            calendar.setTimeInMillis(maxDate);
        }
        String text = getFormat().format(calendar.getTime());
        if (textView != null) {
            // When both a TextView and a listener are set, both receive the same formatted string.
            textView.setText(text);
        }
        if (onPickerListener != null) {
            onPickerListener.onOk(text);
        }
    }
}
