/*
 * Edits one named integer setting and returns it as text. onCreate reads "itemName" and an int
 * "itemValue", formats the number with the intFormat string resource, and schedules the soft
 * keyboard for the field. The OK button returns the name and the field's text and closes the
 * screen, so the caller must parse the value.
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

public class itemiActivity extends Activity {
    /**
     * Kept so the click listener can echo the item name back, letting the caller match the value
     * to its item.
     */
    private String _itemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemi);

        final Intent intent = getIntent();
        setTitle("Measurement Setup");
        final TextView nameView = findViewById(R.id.textViewII1);
        final EditText itemValI = findViewById(R.id.editTextII1);
        final Button button = findViewById(R.id.buttonIIok);

        _itemName = intent.getStringExtra("itemName");
        nameView.setText(_itemName);
        // A missing "itemValue" extra shows as 0 passed through the intFormat resource.
        itemValI.setText(getString(R.string.intFormat, intent.getIntExtra("itemValue",0)));
        // Showing the keyboard is delayed 100 ms so it runs after the field is attached.
        itemValI.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(itemValI, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

        button.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                try {
                    String val = itemValI.getText().toString();

                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("itemName", _itemName);
                    dataIntent.putExtra("itemValue", val);
                    // Must run before finish() so the caller receives the result; if it is
                    // skipped, the caller sees RESULT_CANCELED.
                    setResult(Activity.RESULT_OK, dataIntent);
                } catch (Exception e) {
                    Log.e("itemiActivity", "onClick: " + e.toString());
                } finally {
                    // In finally, so the screen closes on every click, even after a logged
                    // exception.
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
