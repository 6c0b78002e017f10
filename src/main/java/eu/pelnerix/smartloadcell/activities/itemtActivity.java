/*
 * Edits one named text value and returns it to the caller. onCreate fills the label and field from
 * the "itemName" and "itemValue" extras and shows the keyboard after 100 ms, without requesting
 * focus first. The OK button returns the name and the field text and finishes.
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

public class itemtActivity extends Activity {
    /**
     * Stored for the click listener, which returns it alongside the edited value.
     */
    private String _itemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemt);

        final Intent intent = getIntent();
        setTitle("Measurement Setup");
        // These IDs match another text screen's, but they are looked up in activity_itemt.
        final TextView nameView = findViewById(R.id.textViewIE1);
        final EditText itemValE = findViewById(R.id.editTextIE1);
        final Button button = findViewById(R.id.buttonIEok);

        _itemName = intent.getStringExtra("itemName");
        nameView.setText(_itemName);
        itemValE.setText(intent.getStringExtra("itemValue"));
        // The 100 ms delay lets the field attach before the keyboard is requested. No requestFocus
        // call precedes this.
        itemValE.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(itemValE, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        button.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                try {
                    String val = itemValE.getText().toString();

                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("itemName", _itemName);
                    dataIntent.putExtra("itemValue", val);
                    // Must come before finish() for the caller to get RESULT_OK; if an exception
                    // skips it, the caller sees RESULT_CANCELED.
                    setResult(Activity.RESULT_OK, dataIntent);
                } catch (Exception e) {
                    Log.e("itemeActivity", "onClick: " + e.toString());
                } finally {
                    // finally guarantees the screen closes on each click.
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
