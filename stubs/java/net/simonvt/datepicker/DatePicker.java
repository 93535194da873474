/*
 * Stand-in for a date picker with hour and minute that no registry serves: the framework's
 * DatePicker and TimePicker side by side, reporting all five fields whenever either changes.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class DatePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth,
                int hourOfDay, int minute);
    }

    private final android.widget.DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private OnDateChangedListener mListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDatePicker = new android.widget.DatePicker(context);
        mTimePicker = new TimePicker(context);
        mTimePicker.setIs24HourView(true);
        addView(mDatePicker);
        addView(mTimePicker);
    }

    public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
            OnDateChangedListener listener) {
        mListener = null;
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
        mDatePicker.init(year, monthOfYear, dayOfMonth,
                new android.widget.DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(android.widget.DatePicker view, int y, int m, int d) {
                        notifyChanged();
                    }
                });
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int min) {
                notifyChanged();
            }
        });
        mListener = listener;
    }

    public void setCalendarViewShown(boolean shown) {
        mDatePicker.setCalendarViewShown(shown);
    }

    private void notifyChanged() {
        if (mListener != null) {
            mListener.onDateChanged(this, mDatePicker.getYear(), mDatePicker.getMonth(),
                    mDatePicker.getDayOfMonth(), mTimePicker.getHour(), mTimePicker.getMinute());
        }
    }
}
