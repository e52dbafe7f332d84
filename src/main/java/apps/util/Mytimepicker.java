/*
 * Shows a TimePickerDialog preset to 00:01, following the device's 12- or 24-hour setting, with
 * the fragment itself as listener. onTimeSet has an empty body, so the picked time is neither
 * stored nor passed on.
 */
package apps.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

public class Mytimepicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
  
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fixed default values for the picker
    int hour = 0;
    int minute = 1;
        

        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }
   

}
