/*
 * Edits one named float setting and returns it to the caller as text. onCreate reads "itemName",
 * "itemUnit" and a float "itemValue", and shows the unit next to the field. It picks a display
 * format: the format from Utils.displayFormat when the unit matches the calibration voltage unit,
 * and otherwise the US formatter with unlimited fraction digits. The OK button returns the name
 * and the raw field text, so the caller must parse the number itself.
 */
package eu.pelnerix.smartloadcell.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class itemfActivity extends Activity {
    private String _itemName, _itemUnit;
    /**
     * Assigned only in the voltage-unit branch of onCreate; it stays null for any other unit.
     */
    private DecimalFormat df;
    /**
     * Locale.US keeps '.' as the decimal separator on every device. It still groups thousands, and
     * onCreate lets it keep every fraction digit, so 1234.5678 shows as "1,234.5678".
     */
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemf);
        setTitle("Measurement Setup");

        final Intent intent = getIntent();
        final TextView nameView = findViewById(R.id.textViewIF1);
        final EditText itemValF = findViewById(R.id.editTextIF1);
        final TextView unitView = findViewById(R.id.textViewIFU);
        final Button button = findViewById(R.id.buttonIFok);

        _itemName = intent.getStringExtra("itemName");
        _itemUnit = intent.getStringExtra("itemUnit");

        nameView.setText(_itemName);
        unitView.setText(_itemUnit);

        // Serves both as the default when the "itemValue" extra is missing and as the two numeric
        // arguments to Utils.displayFormat.
        final Float zero = 0.0f;
        Float f = intent.getFloatExtra("itemValue", zero);

        // The null check comes first, so a missing "itemUnit" extra falls to the general branch
        // instead of throwing.
        if (_itemUnit != null && _itemUnit.equals(getResources().getString(R.string.calib_voltage_unit))) {
            df = Utils.displayFormat(zero, zero, getResources().getString(R.string.calib_voltage_unit));
            itemValF.setText(df.format(f));
        } else {
            formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
            // Going through f.toString() keeps the float's shortest decimal form. For example,
            // 0.1f shows as "0.1", whereas new BigDecimal(0.1f) would show
            // 0.100000001490116119384765625.
            itemValF.setText(formatter.format(new BigDecimal(f.toString())));
        }

        itemValF.requestFocus();
        itemValF.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(itemValF, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        button.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                try {
                    String val = itemValF.getText().toString();

                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("itemName", _itemName);
                    // The text goes back as typed, grouping commas included, e.g. "1,234.5678" if
                    // the user leaves it unchanged.
                    dataIntent.putExtra("itemValue", val);
                    setResult(Activity.RESULT_OK, dataIntent);
                } catch (Exception e) {
                    Log.e("itemfActivity", "onClick: " + e.toString());
                } finally {
                    // finally closes the screen on every click, even if setting the result throws.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
