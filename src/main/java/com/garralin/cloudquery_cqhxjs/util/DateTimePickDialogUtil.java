/*
 * Shows a dialog with a date picker stacked above a 24-hour time picker and writes the chosen
 * value into a TextView as "yyyy-MM-dd HH:mm". Both public overloads go through one builder
 * method. That method seeds the pickers from the TextView's current text, else from the
 * constructor's initial string, else from the current time. It can also cap the selectable date,
 * and it returns the dialog already shown.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间选择对话框（日期 + 时间），确定后以"yyyy-MM-dd HH:mm"写入 TextView
 */
public class DateTimePickDialogUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    private final Activity activity;
    /**
     * Fallback start value and dialog title, used only when the TextView is null or empty; it may
     * be null or unparseable, in which case the pickers start at the current time.
     */
    private final String initDateTime;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * maxDate 之后的日期不可选
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate, long maxDate) {
        return show(inputDate, maxDate);
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        // -1 makes show skip setMaxDate, so any date can be picked.
        return show(inputDate, -1);
    }

    private AlertDialog show(final TextView inputDate, long maxDate) {
        // Created once per dialog and captured by the OK listener; it fixes the output format and
        // so drops seconds even when the input had them.
        final SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        String current = inputDate == null ? null : inputDate.getText().toString();
        // The TextView's text wins over initDateTime; the loop breaks on the first value that
        // parses, and empty or unparseable values fall through to the next.
        for (String value : new String[]{current, initDateTime}) {
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                // Picks the pattern by length: a 19-character "yyyy-MM-dd HH:mm:ss" value uses the
                // seconds pattern, and a 16-character value uses PATTERN; a parse failure is
                // swallowed by the catch below.
                Date date = new SimpleDateFormat(value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : PATTERN, Locale.getDefault()).parse(value);
                if (date != null) {
                    calendar.setTime(date);
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // Only positive millisecond values set a cap, so 0 or -1 leaves the date unbounded.
        if (maxDate > 0) {
            datePicker.setMaxDate(maxDate);
        }
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(current) ? initDateTime : current)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from the current instant and overwrites the year through the
                        // second; leftover milliseconds do not matter because the output format
                        // shows only minutes.
                        Calendar picked = Calendar.getInstance();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        if (inputDate != null) {
                            inputDate.setText(format.format(picked.getTime()));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        return dialog;
    }
}
