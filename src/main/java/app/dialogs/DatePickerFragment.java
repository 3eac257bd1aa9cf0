/*
 * Shows a themed date picker whose starting date and adult-only limit come from static fields that
 * setDate fills, so those values are shared by every instance and must be set before the dialog is
 * created. The chosen date goes to the hosting activity, which must implement OnDateSetListener,
 * not to this fragment.
 */
package app.dialogs;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static int year;
    private static int month;
    private static int dayOfMonth;

    private static boolean adultOnly;

    @Override
    public DatePickerDialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(
                getActivity(),
                android.R.style.Theme_Material_Light_Dialog,
                (DatePickerDialog.OnDateSetListener) getActivity(),
                year, month, dayOfMonth);
        // With adultOnly the latest selectable date is today 18 years back, and the earliest is
        // today 70 years back plus one day. For example, on the 10th of a month, the earliest date
        // is the 11th of that month 70 years earlier.
        if (adultOnly) {
            Calendar max = Calendar.getInstance();
            max.add(Calendar.YEAR, -18);
            Calendar min = Calendar.getInstance();
            min.add(Calendar.YEAR, -70);
            min.add(Calendar.MONTH, 0);
            min.add(Calendar.DATE, 1);
            DatePicker datePicker = dialog.getDatePicker();
            datePicker.setMaxDate(max.getTimeInMillis());
            datePicker.setMinDate(min.getTimeInMillis());
        }
        return dialog;
    }

    /**
     * Left empty because the dialog reports to the activity passed as its listener, not to this
     * fragment.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) { }

    public void setDate(int year, int month, int dayOfMonth, boolean adultOnly) {
        DatePickerFragment.year = year;
        DatePickerFragment.month = month;
        DatePickerFragment.dayOfMonth = dayOfMonth;
        DatePickerFragment.adultOnly = adultOnly;
    }
}
