// Stand-in for SpinnerDatePicker (com.tsongkha:spinnerdatepicker): DatePickerDialog, an AlertDialog
// holding a spinner DatePicker; OK reports the date to the OnDateSetListener (month 0-based).
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker picker;
    private final OnDateSetListener callback;
    private final boolean showTitle;
    private final boolean showDaySpinner;

    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callback, Calendar defaultDate,
                     Calendar minDate, Calendar maxDate, boolean showTitle, boolean showDaySpinner) {
        super(context);
        this.callback = callback;
        this.showTitle = showTitle;
        this.showDaySpinner = showDaySpinner;
        Context pickerContext = spinnerTheme != 0 ? new ContextThemeWrapper(context, spinnerTheme) : context;
        picker = new DatePicker(pickerContext);
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        picker.init(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH), this);
        picker.setDaySpinnerShown(showDaySpinner);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        updateTitle(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    /** With showTitle the title follows the picked date (month and year without the day spinner). */
    private void updateTitle(int year, int month, int day) {
        if (!showTitle) {
            setTitle(null);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        DateFormat format = showDaySpinner ? DateFormat.getDateInstance(DateFormat.LONG)
                : new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        setTitle(format.format(calendar.getTime()));
    }
}
