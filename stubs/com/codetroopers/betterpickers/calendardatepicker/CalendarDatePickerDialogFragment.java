// Small working replacement for the betterpickers calendar date dialog (the served one is built on the old support
// library and lacks setHeaderText): an AlertDialog with the header as title and an android.widget.DatePicker limited
// to the date range; done calls the listener with (dialog, year, monthOfYear, dayOfMonth), cancel just closes.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import androidx.fragment.app.DialogFragment;
import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {
    private OnDateSetListener listener;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private int year = Calendar.getInstance().get(Calendar.YEAR);
    private int monthOfYear = Calendar.getInstance().get(Calendar.MONTH);
    private int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    private MonthAdapter.CalendarDay minDate, maxDate;
    private String headerText, doneText, cancelText;
    /** The code's betterpickers style; kept only, as it styles the old library's own views. */
    public int themeCustom;

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        return this;
    }

    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public CalendarDatePickerDialogFragment setDateRange(MonthAdapter.CalendarDay startDate, MonthAdapter.CalendarDay endDate) {
        minDate = startDate;
        maxDate = endDate;
        return this;
    }

    public CalendarDatePickerDialogFragment setThemeCustom(int themeCustom) {
        this.themeCustom = themeCustom;
        return this;
    }

    public CalendarDatePickerDialogFragment setHeaderText(String text) {
        headerText = text;
        return this;
    }

    public CalendarDatePickerDialogFragment setDoneText(String text) {
        doneText = text;
        return this;
    }

    public CalendarDatePickerDialogFragment setCancelText(String text) {
        cancelText = text;
        return this;
    }

    /**
     * Builds only from the fields, and none of them is written to onSaveInstanceState. A dialog
     * the system recreates therefore shows today's date with no range or header, unlike the
     * library's dialog, which saves its selected date and range.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePicker picker = new DatePicker(requireContext());
        picker.setFirstDayOfWeek(firstDayOfWeek);
        if (maxDate != null) picker.setMaxDate(maxDate.getDateInMillis());
        if (minDate != null) picker.setMinDate(minDate.getDateInMillis());
        picker.updateDate(year, monthOfYear, dayOfMonth);
        return new AlertDialog.Builder(requireContext())
                .setTitle(headerText)
                .setView(picker)
                .setPositiveButton(doneText != null ? doneText : getString(android.R.string.ok), (d, which) -> {
                    if (listener != null) listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                })
                .setNegativeButton(cancelText != null ? cancelText : getString(android.R.string.cancel), null)
                .create();
    }
}
