/*
 * Edits one numeric setting. It shows the item name and unit from the intent and pre-fills the
 * field with the float from itemValue. On OK it returns the typed text as a string under
 * itemValue, together with the item name, so parsing is left to the caller.
 */
package eu.pelnerix.smartloadcell.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.pelnerix.smartloadcell.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class itemcActivity extends Activity {
    private String _itemName;
    NumberFormat formatter = NumberFormat.getInstance(Locale.US); // for decimal point .

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemc);
        final Intent intent = getIntent();
        setTitle("Measurement Setup");

        final TextView nameT = (TextView) findViewById(R.id.textViewIC1);
        final EditText itemValC = (EditText) findViewById(R.id.editTextIC1);
        final TextView unitT = (TextView) findViewById(R.id.textViewICU);
        Button buttonOK = (Button) findViewById(R.id.buttonICok);

        _itemName = intent.getStringExtra("itemName");
        nameT.setText(_itemName);

        String itemUnit = intent.getStringExtra("itemUnit");
        unitT.setText(itemUnit);

        // A missing itemValue extra shows as 0.
        Float fltValue = intent.getFloatExtra("itemValue",0);
        // Every digit of the value is shown, so OK without a change returns the same value.
        formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
        // The BigDecimal is built from the float's shortest string, so 0.1f shows as 0.1 rather
        // than its exact binary value, 0.100000001490116...; Locale.US keeps the point as the
        // decimal separator.
        itemValC.setText(formatter.format(new BigDecimal(fltValue.toString())));

        itemValC.requestFocus();
        // The keyboard request is delayed 100 ms after focus, as in the comment editor.
        itemValC.postDelayed(new Runnable(){
            public void run(){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(itemValC, InputMethodManager.SHOW_IMPLICIT);
            }},100);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish sits in finally, so the editor closes even if building the result throws,
                // and the caller then gets no RESULT_OK.
                try {
                    String itemValue = itemValC.getText().toString();

                    Intent intent = new Intent();
                    intent.putExtra("itemName", _itemName);
                    intent.putExtra("itemValue", itemValue);

                    setResult(RESULT_OK, intent);
                } catch (Exception e) {
                    Log.e("itemcActivity", "onClick: " + e.toString());
                } finally {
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
