/*
 * Lets a user edit a cell's factory data and send it to the sensor: name, design, serial, sample
 * rate, channel count and, per channel, type, unit, range, gain, calibration direction and holdZ
 * value. onCreate fills a temporary CellSettings with copyFrom from MainActivity's settings and
 * builds the static factoryDatas from it, splitting the stored name into three parts. onResume
 * wires text views to editor activities, whose replies come back through onActivityResult, while
 * spinner choices arrive in onItemSelected. Each accepted change is written into factoryDatas and
 * redrawn by showTmpSettings. The OK button checks the ranges and sends every value as a command
 * string, batched in one BLEMessage over BLE or as one sensorMessage call per value otherwise.
 */
package eu.pelnerix.smartloadcell.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.service.SpinnerAdapterService;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.FactoryDatas;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Acts as its own spinner listener, so onItemSelected must tell the ten spinners apart by
 * comparing the parent view against the fields below.
 */
public class FactoryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Static, so it is shared by every instance of this activity and outlives a single one;
     * onCreate replaces it each time the screen is built, and all edits and the OK button read and
     * write it.
     */
    private static FactoryDatas factoryDatas;
    /**
     * Also static; onCreate sets it to a new CellSettings and onDestroy sets it back to null, and
     * most handlers skip their work while it is null.
     */
    private static CellSettings _tmpSettings = null;


    /**
     * Assigned in onCreate; onItemSelected compares the callback's parent against these to decide
     * which field of factoryDatas a selection changes.
     */
    private Spinner _spinner33, _spinner34, _spinner38, _spinner39, _spinner40;
    private Spinner _spinner44, _spinner48, _spinner49, _spinner50, _spinnerB;
    /**
     * Each _last field holds the item text last handled for one spinner. They start empty, so the
     * first callback from every spinner is always applied, and a later callback with the same text
     * is ignored, which stops a redraw that re-selects the same entry from doing the work again.
     */
    private String _lastChanel       = "";
    private String _lastRate         = "";
    private String _lastUnit_ch1     = "";
    private String _lastCal_dir_ch1  = "";
    private String _lastType_ch1     = "";
    private String _lastUnit_ch2     = "";
    private String _lastCal_dir_ch2  = "";
    private String _lastType_ch2     = "";
    private String _lastGain_ch1     = "";
    private String _lastGain_ch2     = "";

    /**
     * showTmpSettings calls this, so it has to be set before the first spinner callback or
     * onResume redraws the screen; onCreate sets it as its last step, and both of those come
     * later.
     */
    private SpinnerAdapterService spinnerAdapterService;
    /**
     * US locale, so numbers are shown with a dot for decimals and a comma for grouping, e.g.
     * 1500.5 is shown as "1,500.5" whatever the device language.
     */
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory);
        // The screen edits factoryDatas built from this temporary object rather than
        // MainActivity's settings directly; nothing is sent until OK is pressed.
        _tmpSettings = new CellSettings();
        _tmpSettings.copyFrom(MainActivity.Instance.getMainSettings());

        if (_tmpSettings != null)
        {
            // name is stored as "name-design-serial"
            String [] splitedCellName = {"","",""};
            // Only names with at least two dashes are split, e.g. "Load-X1-42" gives name "Load",
            // design "X1", serial "42"; a name with fewer dashes, such as "Load" or "Load-X1",
            // goes whole into the name part and design and serial stay empty.
            int qty = StringUtils.countMatches(_tmpSettings.name, '-');
            if (qty >= 2)
            {
                try
                {
                    splitedCellName = splitName(_tmpSettings.name);
                }
                catch (IndexOutOfBoundsException ex)
                {
                    Log.d("split","cannot split name");
                    // On a failed split the whole stored name becomes the name part and design and
                    // serial stay empty.
                    splitedCellName[0] = _tmpSettings.name;
                }
            }
            else
            {
                splitedCellName[0] = _tmpSettings.name;
            }

            // Needs channels to hold at least two entries, since channel 2 is read even when
            // numberOfChannels is 1; this way switching the count to two shows the stored
            // channel-2 values instead of blanks.
            factoryDatas = new FactoryDatas(splitedCellName[0],splitedCellName[1],splitedCellName[2],
                    _tmpSettings.maxRate.toString(), _tmpSettings.numberOfChannels, _tmpSettings.channels.get(0).natUnit, _tmpSettings.channels.get(0).natRange,
                    _tmpSettings.channels.get(0).cellType, _tmpSettings.channels.get(0).direction.intValue(),_tmpSettings.channels.get(1).natUnit,
                    _tmpSettings.channels.get(1).natRange, _tmpSettings.channels.get(1).cellType, _tmpSettings.channels.get(1).direction.intValue(),
                    _tmpSettings.channels.get(0).volt1.toString(),_tmpSettings.channels.get(1).volt1.toString(),_tmpSettings.channels.get(0).holdZ1,_tmpSettings.channels.get(1).holdZ1);

        }
        else
        {
            factoryDatas = new FactoryDatas();
        }


        _spinner33 = findViewById(R.id.spinnerSV33);
        // Every spinner is filled from a string array resource and gets its listener before
        // selectStored runs, so the selection made by selectStored is delivered to onItemSelected
        // like a user choice.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.chanel_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner33.setAdapter(adapter);
        _spinner33.setOnItemSelectedListener(this);

        _spinner34 = findViewById(R.id.spinnerSV34);
        adapter = ArrayAdapter.createFromResource(this, R.array.force_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner34.setAdapter(adapter);
        _spinner34.setOnItemSelectedListener(this);

        _spinner38 = findViewById(R.id.spinnerSV38);
        adapter = ArrayAdapter.createFromResource(this, R.array.type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner38.setAdapter(adapter);
        _spinner38.setOnItemSelectedListener(this);

        _spinner39 = findViewById(R.id.spinnerSV39);
        adapter = ArrayAdapter.createFromResource(this, R.array.cal_dir_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner39.setAdapter(adapter);
        _spinner39.setOnItemSelectedListener(this);

        _spinner40 = findViewById(R.id.spinnerSV40);
        adapter = ArrayAdapter.createFromResource(this, R.array.gain_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner40.setAdapter(adapter);
        _spinner40.setOnItemSelectedListener(this);

        _spinner44 = findViewById(R.id.spinnerSV44);
        adapter = ArrayAdapter.createFromResource(this, R.array.force_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner44.setAdapter(adapter);
        _spinner44.setOnItemSelectedListener(this);

        _spinner48 = findViewById(R.id.spinnerSV48);
        adapter = ArrayAdapter.createFromResource(this, R.array.type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner48.setAdapter(adapter);
        _spinner48.setOnItemSelectedListener(this);

        _spinner49 = findViewById(R.id.spinnerSV49);
        adapter = ArrayAdapter.createFromResource(this, R.array.cal_dir_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner49.setAdapter(adapter);
        _spinner49.setOnItemSelectedListener(this);

        _spinner50 = findViewById(R.id.spinnerSV50);
        adapter = ArrayAdapter.createFromResource(this, R.array.gain_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner50.setAdapter(adapter);
        _spinner50.setOnItemSelectedListener(this);


        // This spinner's layout id is spinnerSV12; showTmpSettings later replaces its adapter with
        // a fresh one from the same sampleRate_array.
        _spinnerB = findViewById(R.id.spinnerSV12);
        adapter = ArrayAdapter.createFromResource(this, R.array.sampleRate_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinnerB.setAdapter(adapter);
        _spinnerB.setOnItemSelectedListener(this);

        // The spinners show the stored values, so their first callbacks keep them.
        selectStored(_spinner33, String.valueOf(factoryDatas.chanelN));
        // The unit spinners and the rate spinner get no selectStored call here; showTmpSettings
        // fills the unit spinners through initTypeSpinner and selects the stored maxRate itself.
        selectStored(_spinner38, factoryDatas.ch1Type);
        // A stored calibration mode of 2 selects "+/-"; any other value selects "+".
        selectStored(_spinner39, factoryDatas.ch1CalMode == 2 ? "+/-" : "+");
        // The gain entry is "128" when channel 1's volt1 equals twice MainActivity.volt and "64"
        // for every other value.
        selectStored(_spinner40, _tmpSettings.channels.get(0).volt1 == 2 * MainActivity.volt ? "128" : "64");
        selectStored(_spinner48, factoryDatas.ch2Type);
        selectStored(_spinner49, factoryDatas.ch2CalMode == 2 ? "+/-" : "+");
        selectStored(_spinner50, _tmpSettings.channels.get(1).volt1 == 2 * MainActivity.volt ? "128" : "64");

        // Set last, after all spinners are built; see the field comment for why this order holds.
        spinnerAdapterService = MainActivity.Instance.getSpinnerAdapterService();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TextView cellName = findViewById(R.id.textViewSV01);
        TextView design = findViewById(R.id.textViewSV32);
        TextView serial = findViewById(R.id.textViewSV05);

        TextView range1 = findViewById(R.id.textViewSV36);
        TextView range2 = findViewById(R.id.textViewSV46);

        TextView holdZ1 = findViewById(R.id.textViewSV37);
        TextView holdZ2 = findViewById(R.id.textViewSV47);

        Button okButton = findViewById(R.id.buttonSOK);
        Button clrButton = findViewById(R.id.buttonSClr);

        // Listeners are set again on every resume and replace the earlier ones. Each field opens
        // an editor activity with request code FACTORY_SETUP, passing the field's resource string
        // as itemName; onActivityResult compares the returned itemName against the same strings to
        // know which field the reply is for.
        cellName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    // Name and design open itemtActivity with their string value.
                    Intent intent = new Intent(FactoryActivity.this, itemtActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_name));
                    intent.putExtra("itemValue", factoryDatas.cellName);
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });

        design.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    Intent intent = new Intent(FactoryActivity.this, itemtActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_design));
                    intent.putExtra("itemValue", factoryDatas.design);
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });

        serial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    // The serial opens itemiActivity with an int value.
                    Intent intent = new Intent(FactoryActivity.this, itemiActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_serial));
                    // NumberUtils.toInt returns 0 for a null or non-numeric serial, e.g. "42" is
                    // passed as 42 and "A7" as 0.
                    intent.putExtra("itemValue", NumberUtils.toInt(factoryDatas.serial));
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });

        range1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    // Ranges and holdZ values open itemfActivity with their float value.
                    Intent intent = new Intent(FactoryActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_range1));
                    intent.putExtra("itemValue", factoryDatas.ch1Range);
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });

        range2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    Intent intent = new Intent(FactoryActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_range2));
                    intent.putExtra("itemValue", factoryDatas.ch2Range);
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });


        holdZ1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    Intent intent = new Intent(FactoryActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_holdZ1));
                    intent.putExtra("itemValue", factoryDatas.ch1HoldZ);
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });

        holdZ2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    Intent intent = new Intent(FactoryActivity.this, itemfActivity.class);
                    intent.putExtra("itemName", getResources().getString(R.string.factory_holdZ2));
                    intent.putExtra("itemValue", factoryDatas.ch2HoldZ);
                    startActivityForResult(intent,MainActivity.FACTORY_SETUP);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A channel-1 range of 0 always blocks sending; a channel-2 range of 0 blocks it
                // only when two channels are set. On a block a toast is shown and the screen stays
                // open with its edits.
                if (factoryDatas.ch1Range == 0 || (factoryDatas.chanelN == 2 && factoryDatas.ch2Range == 0))
                {
                    MainActivity.Instance.showCustomToast(R.string.msg_check_range);
                }
                else
                {

                    if (MainActivity.Instance.isBleConnected) {
                        // Over BLE all commands are collected into one BLEMessage and sent in a
                        // single call; "@<" prefixes carry channel-1 values and "@>" channel-2
                        // values, with calibration mode under "@{" and "@}". The name command
                        // joins the three parts with dashes, e.g. "Load", "X1", "42" gives
                        // "@|N0:Load-X1-42", the same form onCreate splits.
                        BLEMessage msg = new BLEMessage()
                                .add("@|N0:" + factoryDatas.cellName + "-" + factoryDatas.design + "-" + factoryDatas.serial)
                                .add("@|Sn:" + factoryDatas.serial)
                                .add("@|SM:" + factoryDatas.maxRate)
                                .add("@|CN:" + factoryDatas.chanelN)
                                .add("@<CT:" + factoryDatas.ch1Type)
                                .add("@<R0:" + factoryDatas.ch1Range)
                                .add("@<U0:" + factoryDatas.ch1Unit)
                                .add("@<PG:" + factoryDatas.ch1Gain)
                                .add("@<ZR:" + factoryDatas.ch1HoldZ)
                                .add("@{CM:" + factoryDatas.ch1CalMode);

                        // Channel-2 commands are added only when the channel count is 2, so a
                        // one-channel cell receives no channel-2 values.
                        if (factoryDatas.chanelN == 2) {
                            msg
                                    .add("@>CT:" + factoryDatas.ch2Type)
                                    .add("@>R0:" + factoryDatas.ch2Range)
                                    .add("@>U0:" + factoryDatas.ch2Unit)
                                    .add("@>PG:" + factoryDatas.ch2Gain)
                                    .add("@>ZR:" + factoryDatas.ch2HoldZ)
                                    .add("@}CM:" + factoryDatas.ch2CalMode);
                        }

                        MainActivity.Instance.sensorMessageBLE(msg.get());
                    } else {
                        // Without BLE each value goes out in its own sensorMessage call with an
                        // "@|X" prefix: X0 for cell-wide values, X1 for channel 1 and X2 for
                        // channel 2. Here calibration mode is sent before gain, the reverse of the
                        // BLE order.
                        MainActivity.Instance.sensorMessage("@|X0N:" + factoryDatas.cellName + "-" + factoryDatas.design + "-" + factoryDatas.serial);
                        MainActivity.Instance.sensorMessage("@|X0M:" + factoryDatas.maxRate);
                        MainActivity.Instance.sensorMessage("@|X0C:" + factoryDatas.chanelN);
                        MainActivity.Instance.sensorMessage("@|X1T:" + factoryDatas.ch1Type);
                        MainActivity.Instance.sensorMessage("@|X1R:" + factoryDatas.ch1Range);
                        MainActivity.Instance.sensorMessage("@|X1U:" + factoryDatas.ch1Unit);
                        MainActivity.Instance.sensorMessage("@|X1C:" + factoryDatas.ch1CalMode);
                        MainActivity.Instance.sensorMessage("@|X1G:" + factoryDatas.ch1Gain);
                        MainActivity.Instance.sensorMessage("@|X1L:" + factoryDatas.ch1HoldZ);

                        if (factoryDatas.chanelN == 2) {
                            MainActivity.Instance.sensorMessage("@|X2T:" + factoryDatas.ch2Type);
                            MainActivity.Instance.sensorMessage("@|X2R:" + factoryDatas.ch2Range);
                            MainActivity.Instance.sensorMessage("@|X2U:" + factoryDatas.ch2Unit);
                            MainActivity.Instance.sensorMessage("@|X2C:" + factoryDatas.ch2CalMode);
                            MainActivity.Instance.sensorMessage("@|X2G:" + factoryDatas.ch2Gain);
                            MainActivity.Instance.sensorMessage("@|X2L:" + factoryDatas.ch2HoldZ);
                        }
                    }

                    // Reached after sending on either path; the values are sent once and the
                    // screen closes.
                    finish();
                }


            }
        });

        clrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_tmpSettings != null)
                {
                    // Clear runs on the temporary settings with their address; no command is sent
                    // to the sensor before the screen closes.
                    _tmpSettings.ClearSettings(_tmpSettings.address);
                }
                finish();
            }
        });


        if (_tmpSettings != null)
        {
            showTmpSettings();
            // Editing is allowed only when the settings have a non-empty address; with a null or
            // empty address every field and the OK button stay disabled.
            if (_tmpSettings.address != null && _tmpSettings.address.length() > 0)
            {
                enableSettings(true);
            }
            else
            {
                enableSettings(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field here means handlers reached afterwards find null and skip
        // their work.
        _tmpSettings = null;
        finish();
    }

    /**
     * Each branch follows the same steps: read the chosen item's text, ignore it if it equals the
     * last handled text for that spinner, store it, update factoryDatas and redraw, then move
     * focus to the OK button.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        Button okButton = findViewById(R.id.buttonSOK);

        // Spinners are matched by view identity, so each branch handles exactly one of the fields
        // set in onCreate.
        if (parent.equals(_spinner33))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastChanel)) {
                _lastChanel = _newItem;
                if (_tmpSettings != null)
                {
                    // The chanel_array entries must be integer strings, or parseInt throws here.
                    // enableSettings runs again so the channel-2 widgets follow the new channel
                    // count, editable only with an address as in onResume.
                    factoryDatas.chanelN = Integer.parseInt(_newItem);
                    enableSettings(_tmpSettings.address != null && _tmpSettings.address.length() > 0);
                    showTmpSettings();

                }

                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner34))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastUnit_ch1)) {
                _lastUnit_ch1 = _newItem;

                if (_tmpSettings != null) {
                    factoryDatas.ch1Unit = _newItem;
                    // A unit change also calls convertRange on the first channel of the temporary
                    // settings before the redraw; factoryDatas.ch1Range itself is not changed
                    // here.
                    _tmpSettings.channels.get(0).convertRange();
                    showTmpSettings();
                }

                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner38))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastType_ch1)) {
                _lastType_ch1 = _newItem;
                if (_tmpSettings != null) {
                    factoryDatas.ch1Type = _newItem;
                    showTmpSettings();
                }

                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner39))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastCal_dir_ch1)) {
                _lastCal_dir_ch1 = _newItem;
                if (_tmpSettings != null) {
                    // Only "+/-" and "+" change the mode, to 2 and 1; any other item text leaves
                    // the stored mode as it was while the redraw still runs.
                    if (_newItem.equals("+/-"))
                    {
                        factoryDatas.ch1CalMode = 2;
                    }
                    else if (_newItem.equals("+"))
                    {
                        factoryDatas.ch1CalMode = 1;
                    }
                    showTmpSettings();
                }
                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner40))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastGain_ch1)) {
                _lastGain_ch1 = _newItem;
                if (_tmpSettings != null) {
                    factoryDatas.ch1Gain = _newItem;
                    showTmpSettings();
                }
                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner44))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastUnit_ch2)) {
                _lastUnit_ch2 = _newItem;
                if (_tmpSettings != null) {
                    factoryDatas.ch2Unit = _newItem;
                    // Same as the channel-1 unit branch, calling convertRange on the second
                    // channel of the temporary settings.
                    _tmpSettings.channels.get(1).convertRange();
                    showTmpSettings();
                }
                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner48))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastType_ch2)) {
                _lastType_ch2 = _newItem;
                if (_tmpSettings != null) {
                    factoryDatas.ch2Type = _newItem;
                    showTmpSettings();

                }
                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner49))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastCal_dir_ch2)) {
                _lastCal_dir_ch2 = _newItem;
                if (_tmpSettings != null) {
                    // Same mapping as channel 1: "+/-" gives 2, "+" gives 1, other text changes
                    // nothing.
                    if (_newItem.equals("+/-"))
                    {
                        factoryDatas.ch2CalMode = 2;
                    }
                    else if (_newItem.equals("+"))
                    {
                        factoryDatas.ch2CalMode = 1;
                    }
                    showTmpSettings();
                }
                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinner50))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastGain_ch2)) {
                _lastGain_ch2 = _newItem;
                if (_tmpSettings != null) {
                    factoryDatas.ch2Gain = _newItem;
                    showTmpSettings();
                }
                okButton.requestFocus();
            }
        }
        else if (parent.equals(_spinnerB))
        {
            String _newItem =  parent.getItemAtPosition(pos).toString();
            if (!_newItem.equals(_lastRate)) {
                _lastRate = _newItem;
                if (_tmpSettings != null)
                {
                    // Any exception from storing the rate or redrawing is caught and dropped, so
                    // the screen keeps its previous display.
                    try {
                        factoryDatas.maxRate = _newItem;
                        showTmpSettings();
                    } catch (Exception x) {
                        dummyCatch();
                    }
                }
                okButton.requestFocus();
            }

        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        String itemValue;
        String itemName;

        // Only FACTORY_SETUP replies are handled, and only with RESULT_OK; a cancelled editor
        // leaves factoryDatas unchanged.
        switch(requestCode) {
            case (MainActivity.FACTORY_SETUP) : {
                if (Activity.RESULT_OK == resultCode) {
                    try {
                        // Both extras are read as strings for every field. A null data intent or a
                        // null itemName throws inside the try, and the catch drops the reply.
                        itemName = data.getStringExtra("itemName");
                        itemValue = data.getStringExtra("itemValue");

                        if (_tmpSettings != null) {

                            if (itemName.equals(getResources().getString(R.string.factory_name))) {
                                factoryDatas.cellName = itemValue;
                            } else if (itemName.equals(getResources().getString(R.string.factory_serial))) {
                                factoryDatas.serial = itemValue;
                            }
                            else if (itemName.equals(getResources().getString(R.string.factory_design))) {
                                factoryDatas.design = itemValue;
                            }
                            else if (itemName.equals(getResources().getString(R.string.factory_range1))) {
                                // Float.parseFloat needs a dot decimal, e.g. "12.5" gives 12.5;
                                // text such as "12,5" or "abc" throws, the catch drops it, and the
                                // range keeps its old value.
                                factoryDatas.ch1Range = Float.parseFloat(itemValue);
                            }
                            else if (itemName.equals(getResources().getString(R.string.factory_range2))) {
                                factoryDatas.ch2Range = Float.parseFloat(itemValue);
                            }
                            else if (itemName.equals(getResources().getString(R.string.factory_holdZ1))) {
                                factoryDatas.ch1HoldZ = Float.parseFloat(itemValue);
                            }
                            else if (itemName.equals(getResources().getString(R.string.factory_holdZ2))) {
                                factoryDatas.ch2HoldZ = Float.parseFloat(itemValue);
                            }
                            // Redraws once after any accepted field, including an itemName that
                            // matched no field.
                            showTmpSettings();
                        }

                    }
                    catch (Exception e) {
                        dummyCatch();
                    }

                }
                break;
            }
        }
    }

    /**
     * The channel-1 widgets, the name, serial and design fields, the rate spinner and the OK
     * button all follow _enable. The channel-2 widgets follow it only when the channel count is 2
     * and are always disabled otherwise, e.g. with an address but one channel, channel 2 stays
     * greyed out.
     */
    private void enableSettings(boolean _enable)
    {
        TextView txtv = findViewById(R.id.textViewSV01);
        txtv.setEnabled(_enable);

        Spinner spinnv = findViewById(R.id.spinnerSV33);
        spinnv.setEnabled(_enable);

        spinnv = findViewById(R.id.spinnerSV34);
        spinnv.setEnabled(_enable);

        spinnv = findViewById(R.id.spinnerSV38);
        spinnv.setEnabled(_enable);

        spinnv = findViewById(R.id.spinnerSV39);
        spinnv.setEnabled(_enable);

        spinnv = findViewById(R.id.spinnerSV40);
        spinnv.setEnabled(_enable);

        txtv = findViewById(R.id.textViewSV05);
        txtv.setEnabled(_enable);

        txtv = findViewById(R.id.textViewSV32);
        txtv.setEnabled(_enable);

        txtv = findViewById(R.id.textViewSV36);
        txtv.setEnabled(_enable);

        spinnv = findViewById(R.id.spinnerSV12);
        spinnv.setEnabled(_enable);

        txtv = findViewById(R.id.textViewSV37);
        txtv.setEnabled(_enable);

        Button btn = findViewById(R.id.buttonSOK);
        btn.setEnabled(_enable);

        if (factoryDatas.chanelN == 2)
        {
            spinnv = findViewById(R.id.spinnerSV44);
            spinnv.setEnabled(_enable);

            spinnv = findViewById(R.id.spinnerSV48);
            spinnv.setEnabled(_enable);

            spinnv = findViewById(R.id.spinnerSV49);
            spinnv.setEnabled(_enable);

            spinnv = findViewById(R.id.spinnerSV50);
            spinnv.setEnabled(_enable);

            txtv = findViewById(R.id.textViewSV46);
            txtv.setEnabled(_enable);

            txtv = findViewById(R.id.textViewSV47);
            txtv.setEnabled(_enable);
        }
        else
        {
            spinnv = findViewById(R.id.spinnerSV44);
            spinnv.setEnabled(false);

            spinnv = findViewById(R.id.spinnerSV48);
            spinnv.setEnabled(false);

            spinnv = findViewById(R.id.spinnerSV49);
            spinnv.setEnabled(false);

            spinnv = findViewById(R.id.spinnerSV50);
            spinnv.setEnabled(false);

            txtv = findViewById(R.id.textViewSV46);
            txtv.setEnabled(false);

            txtv = findViewById(R.id.textViewSV47);
            txtv.setEnabled(false); // the idea is to disable the channel not used.
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_setup, menu);
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // SHOW SETTINGS
    // -----------------------------------------------------------------------------------------------------------------------------------------
    private void showTmpSettings()
    {
        // Once any field has been drawn _shown stays true, so the val_none fallback text appears
        // only while _tmpSettings is null, and then for every field.
        boolean _shown = false;

        TextView txtv = findViewById(R.id.textViewSV01);
        if (_tmpSettings != null)
        {

            txtv.setText(factoryDatas.cellName);
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }


        txtv = findViewById(R.id.textViewSV05);
        if (_tmpSettings != null)
        {

            txtv.setText(factoryDatas.serial);
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }

        txtv = findViewById(R.id.textViewSV32);
        if (_tmpSettings != null)
        {

            txtv.setText(factoryDatas.design);
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }

        txtv = findViewById(R.id.textViewSV36);
        if (_tmpSettings != null)
        {

            // Range and holdZ values go through the US formatter; see the field comment for an
            // example.
            txtv.setText(formatter.format(factoryDatas.ch1Range));
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }

        txtv = findViewById(R.id.textViewSV46);
        if (_tmpSettings != null) {
            txtv.setText(formatter.format(factoryDatas.ch2Range));
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }

        txtv = findViewById(R.id.textViewSV37);
        if (_tmpSettings != null) {
            txtv.setText(formatter.format(factoryDatas.ch1HoldZ));
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }

        txtv = findViewById(R.id.textViewSV47);

        if (_tmpSettings != null) {
            txtv.setText(formatter.format(factoryDatas.ch2HoldZ));
            _shown = true;
        }
        if (!_shown) {
            txtv.setText(getResources().getString(R.string.val_none));
        }

        // Each unit spinner is filled by initTypeSpinner from its channel's type and current unit,
        // so a type change earlier in onItemSelected is reflected in the unit choices.
        Spinner spinnv = findViewById(R.id.spinnerSV34);
        spinnerAdapterService.initTypeSpinner(this, factoryDatas.ch1Type, factoryDatas.ch1Unit, spinnv);

        spinnv = findViewById(R.id.spinnerSV44);
        spinnerAdapterService.initTypeSpinner(this, factoryDatas.ch2Type, factoryDatas.ch2Unit, spinnv);

        spinnv = findViewById(R.id.spinnerSV12);
        // A fresh adapter is built on every redraw, so the rate spinner always starts from the
        // full sampleRate_array list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sampleRate_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnv.setAdapter(adapter);
        spinnv.setSelection(0);

        // getPosition returns -1 when the stored maxRate text is not in the list, and then the
        // first entry is shown. If this selection fires onItemSelected again with the same text,
        // the _lastRate check ends it without another redraw.
        int position = adapter.getPosition(factoryDatas.maxRate);
        if (position >= 0) {
            spinnv.setSelection(position);
        }
        else
        {
            spinnv.setSelection(0);
        }
    }

    /**
     * Empty on purpose of its callers: the catches that call it discard the exception and carry
     * on.
     */
    private void dummyCatch() {

    }

    /**
     * Selects the entry equal to value, if the spinner has one.
     */
    private void selectStored(Spinner spinner, String value) {
        // getPosition returns -1 for a value the adapter lacks; the spinner then keeps its current
        // selection. The cast relies on every spinner getting an ArrayAdapter in onCreate.
        int position = ((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition(value);
        if (position >= 0)
            spinner.setSelection(position);
    }

    /**
     * Splits at the first and last dash only, e.g. "Load-X1-42" gives "Load", "X1", "42".
     */
    private String[] splitName(String myName)
    {
        String[] cellName = {"","",""};

        cellName[0] = myName.substring(0, myName.indexOf("-"));
        // The design is everything between the first and last dash, so "a-b-c-d" gives design
        // "b-c" with name "a" and serial "d".
        cellName[1] = myName.substring(myName.indexOf("-") + 1, myName.lastIndexOf("-"));
        cellName[2] = myName.substring(myName.lastIndexOf("-") + 1);

        return cellName;
    }
}
