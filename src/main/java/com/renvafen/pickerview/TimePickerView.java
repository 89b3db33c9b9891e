/*
 * Inflates a picker panel and adds it to the activity's content view; the picker counts as showing
 * while the panel has a parent. Month, day, hour and minute wheels edit a date whose year comes
 * from the Calendar set by setTime, and changing the month resizes the day wheel to that month's
 * length. Submit removes the panel and passes the listener a Date built from the calendar and the
 * wheels, with the year clamped to any range given. In HOURS mode only the hour wheel shows, and
 * the rest of the date is kept.
 */
package com.renvafen.pickerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.renvafen.common.R;

import java.util.Calendar;
import java.util.Date;

/** A time picker shown over the activity's content; the chosen time goes to the listener. */
public class TimePickerView {
    public enum Type {
        HOURS, MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final View root;
    private final ViewGroup parent;
    private final NumberPicker month, day, hour, minute;
    private final Type type;
    private final Calendar calendar = Calendar.getInstance();
    private int startYear, endYear;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.type = type;
        // Unwraps wrapping contexts until an Activity is found; the context must be or wrap an
        // Activity, or the cast below fails.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        parent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // The content view is passed as parent for the layout params, but the panel is not
        // attached; show attaches it.
        root = LayoutInflater.from(context).inflate(R.layout.renvafen_time_picker, parent, false);
        month = (NumberPicker) root.findViewById(R.id.tp_month);
        day = (NumberPicker) root.findViewById(R.id.tp_day);
        hour = (NumberPicker) root.findViewById(R.id.tp_hour);
        minute = (NumberPicker) root.findViewById(R.id.tp_minute);
        // HOURS hides every wheel except the hour.
        int shown = type == Type.HOURS ? View.GONE : View.VISIBLE;
        month.setVisibility(shown);
        day.setVisibility(shown);
        minute.setVisibility(shown);
        month.setMinValue(1);
        month.setMaxValue(12);
        // The day wheel's maximum is set by updateDays from the month and year.
        day.setMinValue(1);
        hour.setMinValue(0);
        hour.setMaxValue(23);
        minute.setMinValue(0);
        minute.setMaxValue(59);
        month.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        });
        root.findViewById(R.id.tp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.tp_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The panel is removed before the listener runs, so the listener can show it
                // again.
                if (listener != null) listener.onTimeSelect(getTime());
            }
        });
        // Starts at the current time.
        setTime(new Date());
    }

    public void setCyclic(boolean cyclic) {
        month.setWrapSelectorWheel(cyclic);
        day.setWrapSelectorWheel(cyclic);
        hour.setWrapSelectorWheel(cyclic);
        minute.setWrapSelectorWheel(cyclic);
    }

    public void setRangeYear(int startYear, int endYear) {
        this.startYear = startYear;
        // A value of 0 or less leaves that end of the range open.
        this.endYear = endYear;
    }

    public void setTime(Date date) {
        calendar.setTime(date == null ? new Date() : date);
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        // The month is set and the day range fixed before the day is set, because the wheel clamps
        // values to its range; a 31st would be cut to 30 if the range still held a 30-day month.
        updateDays();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(calendar.get(Calendar.YEAR), month.getValue() - 1, 1);
        // Example: February gives 29 in a leap year and 28 in other years.
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getTime() {
        Calendar c = (Calendar) calendar.clone();
        int year = c.get(Calendar.YEAR);
        // Example: when endYear is below the calendar's year, the result takes endYear.
        if (startYear > 0 && year < startYear) year = startYear;
        if (endYear > 0 && year > endYear) year = endYear;
        c.set(Calendar.YEAR, year);
        if (type == Type.MONTH_DAY_HOUR_MIN) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.MONTH, month.getValue() - 1);
            c.set(Calendar.DAY_OF_MONTH, day.getValue());
            c.set(Calendar.MINUTE, minute.getValue());
        } else {
            // In HOURS mode the date stays as setTime left it and only the hour changes, on the
            // whole hour: 14:37 with hour 9 gives 09:00 on the same day.
            c.set(Calendar.MINUTE, 0);
        }
        c.set(Calendar.HOUR_OF_DAY, hour.getValue());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** When cancelable, a tap outside the panel closes the picker. */
    public void setCancelable(final boolean cancelable) {
        // Setting a listener makes the root clickable, so taps on it stop there even when
        // cancelable is false.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) dismiss();
            }
        });
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The parent check keeps the panel from being added twice, which addView would reject.
        if (!isShowing()) parent.addView(root);
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) parent.removeView(root);
    }
}
