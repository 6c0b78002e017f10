/*
 * Edits one named long setting and returns it as text. onCreate reads "itemName" and a long
 * "itemValue" and formats it with the same intFormat resource the int screen uses. The view IDs
 * are also shared with that screen, but they are found in this class's own layout. The OK button
 * returns the name and the field's text and closes the screen.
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

public class itemlActivity extends Activity {
    /**
     * Holds the item name so the click listener can send it back with the value.
     */
    private String _itemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iteml);

        final Intent intent = getIntent();
        setTitle("Measurement Setup");
        final TextView nameView = findViewById(R.id.textViewII1);
        final EditText itemValI = findViewById(R.id.editTextII1);
        final Button button = findViewById(R.id.buttonIIok);

        _itemName = intent.getStringExtra("itemName");
        nameView.setText(_itemName);
        // getLongExtra reads the value as a long, so an extra stored as an int is not found here
        // and the field shows the default 0.
        itemValI.setText(getString(R.string.intFormat, intent.getLongExtra("itemValue",0L)));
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
                    // The value is sent as a String, not a long; the caller must parse it and
                    // handle non-numeric text.
                    setResult(Activity.RESULT_OK, dataIntent);
                } catch (Exception e) {
                    // Errors from this screen are logged under the tag "itemiActivity".
                    Log.e("itemiActivity", "onClick: " + e.toString());
                } finally {
                    // In finally, so every click closes the screen whether or not the result was
                    // set.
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
