// Stand-in for SpinnerDatePicker (com.tsongkha:spinnerdatepicker): DatePicker, year/month/day spinners.
// Wraps Android's DatePicker in spinner mode; the day spinner can be hidden for month picking.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final android.widget.DatePicker picker;

    DatePicker(Context context) {
        super(context);
        // The framework's Widget.DatePicker style is the spinner layout.
        picker = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL));
    }

    void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        picker.init(year, monthOfYear, dayOfMonth, (view, y, m, d) -> {
            if (listener != null) listener.onDateChanged(this, y, m, d);
        });
    }

    void setMinDate(long millis) {
        picker.setMinDate(millis);
    }

    void setMaxDate(long millis) {
        picker.setMaxDate(millis);
    }

    /**
     * If the platform's "day" view id is not found, the day spinner stays visible; the library's
     * picker hides it in every case.
     */
    void setDaySpinnerShown(boolean shown) {
        int id = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = id == 0 ? null : picker.findViewById(id);
        if (day != null) day.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
