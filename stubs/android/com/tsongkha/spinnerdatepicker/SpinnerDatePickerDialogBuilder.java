// Stand-in for SpinnerDatePicker (com.tsongkha:spinnerdatepicker): SpinnerDatePickerDialogBuilder, which
// builds a DatePickerDialog (month 0-based in all dates).
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private int spinnerTheme;
    private boolean showTitle = true;
    private boolean showDaySpinner = true;
    private Calendar defaultDate = Calendar.getInstance();
    /**
     * Fixed at 1 January 1900: this stub has no minDate setter, while the library's builder offers
     * one to move the lower bound.
     */
    private final Calendar minDate = new GregorianCalendar(1900, 0, 1);
    private Calendar maxDate = new GregorianCalendar(2100, 0, 1);

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    /** A style applied to the spinners. */
    public SpinnerDatePickerDialogBuilder spinnerTheme(int spinnerTheme) {
        this.spinnerTheme = spinnerTheme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public SpinnerDatePickerDialogBuilder showDaySpinner(boolean showDaySpinner) {
        this.showDaySpinner = showDaySpinner;
        return this;
    }

    /** The date the spinners start at (today unless set). */
    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthIndexedFromZero, int day) {
        defaultDate = new GregorianCalendar(year, monthIndexedFromZero, day);
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthIndexedFromZero, int day) {
        maxDate = new GregorianCalendar(year, monthIndexedFromZero, day);
        return this;
    }

    public DatePickerDialog build() {
        if (context == null) throw new IllegalArgumentException("Context must not be null");
        if (maxDate.getTimeInMillis() <= minDate.getTimeInMillis()) {
            throw new IllegalArgumentException("Max date is not after Min date");
        }
        return new DatePickerDialog(context, spinnerTheme, callback, defaultDate, minDate, maxDate,
                showTitle, showDaySpinner);
    }
}
