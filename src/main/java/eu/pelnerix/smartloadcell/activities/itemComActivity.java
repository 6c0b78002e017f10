/*
 * Lets the user edit a comment text for a named item and choose whether to save it and whether to
 * auto-index. Both boxes start from MainActivity's static flags, and auto-indexing is enabled only
 * while saving is checked. OK returns the name, the text and both box states. Changing the text or
 * clicking the auto-index box resets MainActivity.indexing to indexingInitValue.
 */
package eu.pelnerix.smartloadcell.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import eu.pelnerix.smartloadcell.R;

public class itemComActivity extends Activity {
    private String _itemName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        final Intent intent = getIntent();
        setTitle("Comment");

        final TextView nameT = (TextView) findViewById(R.id.textViewCom1);
        final EditText itemValE = (EditText) findViewById(R.id.editTextCom1);
        Button buttonOK = (Button) findViewById(R.id.buttonComOk);
        final CheckBox cb  = (CheckBox) findViewById(R.id.checkBoxComCheck);
        final CheckBox cbAI  = (CheckBox) findViewById(R.id.checkBoxComAutoI);

        cb.setChecked(MainActivity.saveComment_f);
        cbAI.setChecked(MainActivity.autoIndexing_f);

        // Auto-indexing depends on saving, so without saving it is disabled and unchecked; the
        // same rule runs again on every click of cb.
        if ( cb.isChecked() ) {
            cbAI.setEnabled(true);
        } else {
            cbAI.setEnabled(false);
            cbAI.setChecked(false);
        }

        _itemName = intent.getStringExtra("itemName");
        nameT.setText(_itemName);

        final String sVal = intent.getStringExtra("itemValue");
        itemValE.setText(sVal);

        itemValE.requestFocus();
        // The keyboard request waits 100 ms, so the focused field is on screen when the keyboard
        // is asked for.
        itemValE.postDelayed(new Runnable(){
            public void run(){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(itemValE, InputMethodManager.SHOW_IMPLICIT);
            }},100);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemValue = itemValE.getText().toString();
                // Only text that differs from the original resets the indexing counter; OK with
                // unchanged text keeps it.
                if ( !itemValue.equals(sVal)) {
                    MainActivity.indexing = MainActivity.indexingInitValue;
                }

                Intent intent = new Intent();
                intent.putExtra("itemName", _itemName);
                intent.putExtra("itemValue", itemValue);
                // The box states are returned to the caller; MainActivity's flags are not written
                // here.
                intent.putExtra("itemSave", Boolean.valueOf(cb.isChecked()));
                intent.putExtra("itemAutoI", Boolean.valueOf(cbAI.isChecked()));

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb.isChecked() ) {
                    cbAI.setEnabled(true);
                } else {
                    cbAI.setEnabled(false);
                    cbAI.setChecked(false);
                }
            }
        });
        cbAI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click, whether it checks or unchecks the box, restarts indexing.
                MainActivity.indexing = MainActivity.indexingInitValue;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
