/*
 * Fills a unit Spinner for a measurement type code, picking a unit string array by that code and
 * by the class of the calling activity. It then attaches the adapter and selects the given initial
 * unit. Both public overloads go through getAdapter and setConfigSpinner, and the longer one may
 * append one extra unit before the adapter is attached.
 */
package eu.pelnerix.smartloadcell.service;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.CalibActivity;
import eu.pelnerix.smartloadcell.activities.CalibManualActivity;
import eu.pelnerix.smartloadcell.activities.SetupActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerAdapterService {

    public void initTypeSpinner(Activity context, String typeUnit, String initialUnit, String lastCalibMeasUnit, Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = getAdapter(context, typeUnit);
        // For mV/V in SetupActivity, a last calibration unit other than mV/V is appended so it can
        // be shown and selected. For an unknown type code the adapter is null and the spinner is
        // left unchanged.
        if (adapter != null && typeUnit.equals("mV/V") && !lastCalibMeasUnit.equals("mV/V") && context instanceof SetupActivity) {
            adapter.add(lastCalibMeasUnit);
        }
        setConfigSpinner(adapter,initialUnit,spinner);
    }

    public void initTypeSpinner(Activity context, String typeUnit, String initialUnit, Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = getAdapter(context, typeUnit);
        setConfigSpinner(adapter,initialUnit,spinner);
    }

    private ArrayAdapter<CharSequence> getAdapter(Activity context, String typeUnit) {
        switch (typeUnit) {
            case "F":
                return getArrayAdapter(context, getForceArrayResId(context));
            case "P":
                return getArrayAdapter(context, R.array.pressure_array);
            case "M":
                return getArrayAdapter(context, getTorqueArrayResId(context));
            case "H":
                return getArrayAdapter(context, R.array.displacement_array);
            case "mV/V":
                return getArrayAdapter(context, getMvVArrayResId(context));
            default:
                return null;
        }
    }

    private ArrayAdapter<CharSequence> getArrayAdapter(Activity context, int arrayResId) {
        String[] unitArray = context.getResources().getStringArray(arrayResId);
        // The array is copied into an ArrayList because the list from Arrays.asList is fixed-size,
        // and the later adapter.add would throw UnsupportedOperationException.
        List<CharSequence> unitList = new ArrayList<>(Arrays.asList(unitArray));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, unitList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * SetupActivity gets the full force and torque arrays and every other activity the base ones.
     * For mV/V, the two calibration activities get all_unit_array instead.
     */
    private int getForceArrayResId(Activity context) {
        return context instanceof SetupActivity ? R.array.force_array : R.array.base_force_array;
    }

    private int getTorqueArrayResId(Activity context) {
        return context instanceof SetupActivity ? R.array.torque_array : R.array.base_torque_array;
    }

    private int getMvVArrayResId(Activity context) {
        return (context instanceof CalibActivity || (context instanceof CalibManualActivity)) ? R.array.all_unit_array : R.array.mv_v_array;
    }

    private void setConfigSpinner(ArrayAdapter<CharSequence> adapter, String unitToSet, Spinner spinner){
        if (adapter != null) {
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // getPosition returns -1 when unitToSet is not in the list.
            spinner.setSelection(adapter.getPosition(unitToSet));
        }
    }

}
