/*
 * Shows live raw readings and converted values from one or two load-cell channels, along with each
 * channel's range and the last adjustment and check dates. It also offers a tare button and a
 * calibration entry guarded by a PIN. On resume the screen registers with the BLE connection
 * service and passes its handler to MainActivity's ctTh, so read messages reach MyHandler;
 * onDestroy hands the handler back. MyHandler parses "@" replies into the shared CellSettings, and
 * parses "<" and ">" hex samples. Those samples are either averaged while the tare flag is set, or
 * sent to the mode manager and showMeasuredValue. Changes from taring are marked by bNeedSave and
 * saved before the screen is left.
 */
package eu.pelnerix.smartloadcell.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Queue;

/**
 * Implements ICalibActivity so the handler and other callers can push readings through
 * showMeasuredValue.
 */
public class CheckActivity extends AppCompatActivity implements ICalibActivity {

    /**
     * Same queue object as MainActivity.q, set in onCreate. The handler polls one entry per read
     * message, and a null poll makes it skip sample parsing for that message.
     */
    private static Queue<String> messageQueue;
    /**
     * The handler refers to the activity only through a WeakReference, so a message that arrives
     * after the activity has been collected is ignored by the null check in handleMessage.
     */
    private final MyHandler hHandler = new MyHandler(this);
    /**
     * Static so the static nested handler can reach it. It is the settings object owned by
     * MainActivity, so changes made here are seen there too.
     */
    private static CellSettings _mainSettings;
    /**
     * Stays null until onResume finds settings. While it is null, showMeasuredValue shows only the
     * raw counts and not the converted values.
     */
    private DecimalFormat dfV;
    /**
     * True shows the native range and unit of each channel. False shows the check range and unit
     * instead.
     */
    private boolean bRangeNative = true;
    /**
     * Set by the tare button. It is cleared by whichever of onStop, onBackPressed or the
     * calibration button saves the settings first.
     */
    private boolean bNeedSave = false;
    /**
     * Static tare accumulators: iAvg and iAvg2 sum channel-0 and channel-1 samples, and avgCnt
     * counts the messages added so far.
     */
    private static int iAvg, iAvgTare, avgCnt, avgCntTare, iAvg2;

    /**
     * Locale.US keeps '.' as the decimal separator in the range texts whatever the device locale
     * is.
     */
    NumberFormat formatter = NumberFormat.getInstance(Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        // Both references must be in place before handler messages arrive, because MyHandler uses
        // the static fields directly.
        messageQueue = MainActivity.q;
        _mainSettings = MainActivity.Instance.getMainSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this screen as the current activity with the BLE connection service each time
        // it comes to the front.
        MainActivity.Instance.getBleConnectionService().setActivity(this);
        // Restarts tare averaging from an empty sum whenever the screen returns.
        iAvg = 0;
        avgCnt = 0;

        if (null != _mainSettings) {
            // Refreshes channel 0's check and calibration conversions before any range or value is
            // displayed.
            _mainSettings.channels.get(0).convertCheck();
            _mainSettings.channels.get(0).convertCalib();
            // Four fixed decimals with MainActivity's symbols; for example, 1.23456 is shown as
            // "1.2346".
            dfV = new DecimalFormat("###0.0000");
            dfV.setDecimalFormatSymbols(MainActivity.Instance.sym);
        }

        TextView tv01 = findViewById(R.id.textViewHT01);
        Button buttonTare = findViewById(R.id.buttonHTare);
        Button buttonCalib = findViewById(R.id.buttonHCalib);

        // Tapping the title flips bRangeNative and rewrites both range texts, using the same
        // choice as showMainSettings.
        tv01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextView textViewHV01 = findViewById(R.id.textViewHV01);
                TextView textViewHU01 = findViewById(R.id.textViewHU01);
                bRangeNative = !bRangeNative;
                if (null != _mainSettings) {
                    if (bRangeNative) {
                        textViewHV01.setText(formatter.format(_mainSettings.channels.get(0).natRange) + " " + _mainSettings.channels.get(0).natUnit);
                        textViewHU01.setText(formatter.format(_mainSettings.channels.get(1).natRange) + " " + _mainSettings.channels.get(1).natUnit);
                    } else {
                        textViewHV01.setText(formatter.format(_mainSettings.channels.get(0).checkRange) + " " + _mainSettings.channels.get(0).chkUnit);
                        textViewHU01.setText(formatter.format(_mainSettings.channels.get(1).checkRange) + " " + _mainSettings.channels.get(1).chkUnit);
                    }
                }

            }
        });

        // Tare only raises flags. MyHandler averages the incoming samples while
        // MainActivity.tare_f is true.
        buttonTare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != _mainSettings) {
                    bNeedSave = true;
                    MainActivity.tare_f = true;
                    MainActivity.checkActivitytare_f = true;
                }
            }
        });

        // A pending tare is saved before the PIN prompt opens. Request code 5 ties the prompt's
        // result to onActivityResult.
        buttonCalib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (null != _mainSettings) {
                    if (bNeedSave) {
                        _mainSettings.SaveSettings(_mainSettings.address);
                        bNeedSave = false;
                    }
                    Intent enterpin = new Intent(CheckActivity.this, itemsActivity.class);
                    enterpin.putExtra("itemName", getResources().getString(R.string.calib_password));
                    enterpin.putExtra("itemValue", "");
                    startActivityForResult(enterpin, 5);
                }
            }
        });

        // After this, ctTh posts read messages to hHandler. The passBack call in onDestroy undoes
        // it.
        if ((MainActivity.Instance != null) && (MainActivity.Instance.ctTh != null))
	        MainActivity.Instance.ctTh.passForward(hHandler);

        // Order matters here. In single-channel mode layoutInit clears the channel-1 range text,
        // which showMainSettings would otherwise have filled.
        if (_mainSettings != null) {
            showMainSettings();
            layoutInit();
        }
    }

    /**
     * Saving needs _mainSettings, which holds whenever bNeedSave is true, because the tare button
     * sets it only when settings exist.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bNeedSave) {
            _mainSettings.SaveSettings(_mainSettings.address);
            bNeedSave = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands message delivery back to ctTh's previous target, matching passForward in onResume.
        if ((MainActivity.Instance != null) && (MainActivity.Instance.ctTh != null))
	        MainActivity.Instance.ctTh.passBack();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Saves a pending tare before the default back handling finishes the activity.
        if (bNeedSave) {
            _mainSettings.SaveSettings(_mainSettings.address);
            bNeedSave = false;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PIN prompt started with code 5 is handled. The itemName check also confirms the
        // reply comes from the calibration password prompt.
        if (requestCode == 5) {
            if (RESULT_OK == resultCode) {
                String itemName = data.getStringExtra("itemName");
                String itemValue = data.getStringExtra("itemValue");
                if (itemName.equals(getResources().getString(R.string.calib_password))) {
                    // Three fixed codes open the manual calibration, calibration and factory
                    // screens. Any other entry shows the wrong-PIN toast.
                    switch (itemValue) {
                        case "84326501":
                            startActivity(new Intent(this, CalibManualActivity.class));
                            break;
                        case "10562348":
                            startActivity(new Intent(this, CalibActivity.class));
                            break;
                        case "10293856":
                            startActivity(new Intent(this, FactoryActivity.class));
                            break;
                        default:
                            MainActivity.Instance.showCustomToast(R.string.msg_wrong_pin);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills the range texts, using the same native-or-check choice as the title tap, and fills the
     * last adjustment and last check dates.
     */
    private void showMainSettings() {
        if (null != _mainSettings) {
            if (bRangeNative) {
                ((TextView) findViewById(R.id.textViewHV01)).setText(formatter.format(_mainSettings.channels.get(0).natRange) + " " + _mainSettings.channels.get(0).natUnit);
                ((TextView) findViewById(R.id.textViewHU01)).setText(formatter.format(_mainSettings.channels.get(1).natRange) + " " + _mainSettings.channels.get(1).natUnit);
            } else {
                ((TextView) findViewById(R.id.textViewHV01)).setText(formatter.format(_mainSettings.channels.get(0).checkRange) + " " + _mainSettings.channels.get(0).chkUnit);
                ((TextView) findViewById(R.id.textViewHU01)).setText(formatter.format(_mainSettings.channels.get(1).checkRange) + " " + _mainSettings.channels.get(1).chkUnit);
            }

            TextView textViewLastAdjV = findViewById(R.id.textViewLastAdjV);
            // Uses channel 0's own date when it is not empty and falls back to the settings-wide
            // date otherwise. Whether to convert from ISO form is decided by whether the
            // settings-wide date contains "T".
            String StrLast = _mainSettings.channels.get(0).setDate.equals("") ? _mainSettings.setDate : _mainSettings.channels.get(0).setDate;
            if (_mainSettings.setDate.contains("T"))
                StrLast = MainActivity.Instance.isoDateToStandard(StrLast);
            textViewLastAdjV.setText(StrLast);

            TextView textViewLastCheckV = findViewById(R.id.textViewLastCheckV);
            // The calibration date, chosen the same way, is shown as the last check date.
            StrLast = _mainSettings.channels.get(0).calDate.equals("") ? _mainSettings.calDate : _mainSettings.channels.get(0).calDate;
            if (_mainSettings.calDate.contains("T"))
                StrLast = MainActivity.Instance.isoDateToStandard(StrLast);
            textViewLastCheckV.setText(StrLast);
        }
    }


    /**
     * Called from the handler thread, so the view updates are posted with runOnUiThread. When a
     * channel's maxmv1 is 0 the converted value is raw / volt1. Otherwise it is (raw - raw0mv1) *
     * grad1; for example, raw 1200, raw0mv1 200 and grad1 0.001 give "1.0000".
     */
    @Override
    public void showMeasuredValue(final int iVal, final int iVal2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textViewHV03 = findViewById(R.id.textViewHV03);
                TextView textViewHV05 = findViewById(R.id.textViewHV05);
                TextView textViewHV203 = findViewById(R.id.textViewHV203);
                TextView textViewHV04 = findViewById(R.id.textViewHV04);
                textViewHV03.setText(getString(R.string.intFormat, iVal));
                // Only the raw count is written until onResume has created dfV.
                if (null != dfV) {
                    float mm = _mainSettings.channels.get(0).maxmv1;
                    if (mm == 0)
                        textViewHV05.setText(dfV.format(iVal / _mainSettings.channels.get(0).volt1));
                    else
                        textViewHV05.setText(dfV.format((iVal - _mainSettings.channels.get(0).raw0mv1) * _mainSettings.channels.get(0).grad1));

                    // The second channel's raw and converted values are written only in
                    // two-channel mode; otherwise iVal2 is ignored.
                    if (2 == _mainSettings.numberOfChannels) {
                        textViewHV203.setText(getString(R.string.intFormat, iVal2));
                        mm = _mainSettings.channels.get(1).maxmv1;
                        if (mm == 0)
                            textViewHV04.setText(dfV.format(iVal2 / _mainSettings.channels.get(1).volt1));
                        else
                            textViewHV04.setText(dfV.format((iVal2 - _mainSettings.channels.get(1).raw0mv1) * _mainSettings.channels.get(1).grad1));
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_check, menu);
        return true;
    }

    /**
     * In two-channel mode the paired views share a row at weight 0.5 each, channel 2's row is
     * shown, and the texts align to the start. With one channel, channel 0 takes the full width,
     * channel 1's views get weight 0, and the texts align to the end.
     */
    private void layoutInit() {

        TextView textViewHV03 = findViewById(R.id.textViewHV03);
        TextView textViewHV203 = findViewById(R.id.textViewHV203);
        TextView textViewHU01 = findViewById(R.id.textViewHU01);
        TextView textViewHV01 = findViewById(R.id.textViewHV01);
        TextView textViewHT04 = findViewById(R.id.textViewHT04);
        TextView textViewHV04 = findViewById(R.id.textViewHV04);
        TextView textViewHU04 = findViewById(R.id.textViewHU04);

        if (2 == _mainSettings.numberOfChannels) {
            textViewHV01.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            textViewHU01.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            textViewHV03.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            textViewHV203.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));

            textViewHT04.setVisibility(View.VISIBLE);
            textViewHV04.setVisibility(View.VISIBLE);
            textViewHU04.setVisibility(View.VISIBLE);

            textViewHV01.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            textViewHV03.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        } else {
            textViewHV01.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            textViewHU01.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            textViewHV03.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            textViewHV203.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0));

            textViewHV01.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            textViewHV03.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            // INVISIBLE rather than GONE, so channel 2's row keeps its space and the layout height
            // does not change.
            textViewHT04.setVisibility(View.INVISIBLE);
            textViewHV04.setVisibility(View.INVISIBLE);
            textViewHU04.setVisibility(View.INVISIBLE);

            textViewHU01.setText("");
            textViewHV203.setText("");
        }
    }

    /**
     * Empty method, called from the sample-parsing catch block after the error has been logged.
     */
    private void dummyCatch() {
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. It keeps per-handler
     * state for display throttling and for pairing the two channels' samples.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CheckActivity> mActivity;


        private MyHandler(CheckActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Counts read messages at a display rate of 1. It is reset after the sixth message.
         */
        private int oneHzCounter = 0;
        /**
         * Last channel-0 sample, kept until a channel-1 sample arrives to form a pair.
         */
        private Short pending_v0 = 0;
        /**
         * Set to 2 when a channel-1 sample arrives and reset to 0 once a pair has been processed.
         */
        private Short arrivedCntr = 0;

        @Override
        public synchronized void handleMessage(Message msg) {
            CheckActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == MainActivity.MESSAGE_READ) {
                    try {
                        synchronized (MainActivity.getO()) {
                            String readMessage;
                            readMessage = (String) msg.obj;
                            String queued = null;
                            Short v0 = 0, v1 = 0;
                            try {
                                // Each read message consumes one queue entry. When the queue is
                                // empty, the "@" handling below still runs but the sample handling
                                // is skipped.
                                queued = messageQueue.poll();
                            } catch (Exception e) {
                                Log.d("hHandler", e.toString());
                            }
                            // "@" messages carry settings read back from the cell
                            if (readMessage.startsWith("@")) {
                                // The payload starts after a four-character prefix such as "@<0:"
                                // and must hold at least one character. For example,
                                // "@<0:000003E8" gives "000003E8", which parses to 1000.
                                if (4 < readMessage.length()) {
                                    String cmd = readMessage.substring(4);
                                    if (readMessage.startsWith("@<0:")) {
                                        // Parsed as a long and then cut to int, so eight hex
                                        // digits above 7FFFFFFF wrap around; "FFFFFFFF" becomes
                                        // -1.
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(0).rawZero = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@<1:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(0).rawFull = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@<2:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(0).rawNZero = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@<3:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(0).rawNFull = (long) val.intValue();
                                    }
                                    // A new calibration unit changes the conversions, so both are
                                    // recomputed right away.
                                    if (readMessage.startsWith("@<C:")) {
                                        _mainSettings.channels.get(0).calUnit = cmd;
                                        _mainSettings.channels.get(0).convertCalib();
                                        _mainSettings.channels.get(0).convertCheck();
                                    }
                                    if (readMessage.startsWith("@<N:")) {
                                        // The nominal value is stored divided by calConv; for
                                        // example, 50 with calConv 1000 is stored as 0.05. The
                                        // conversions are then recomputed.
                                        Float nom = Float.parseFloat(cmd);
                                        _mainSettings.channels.get(0).calNominal = nom / _mainSettings.channels.get(0).calConv;
                                        _mainSettings.channels.get(0).convertCalib();
                                        _mainSettings.channels.get(0).convertCheck();
                                    }


                                    // The same set of replies with the ">" marker fills the second
                                    // channel.
                                    if (readMessage.startsWith("@>0:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(1).rawZero = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@>1:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(1).rawFull = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@>2:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(1).rawNZero = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@>3:")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        _mainSettings.channels.get(1).rawNFull = (long) val.intValue();
                                    }
                                    if (readMessage.startsWith("@>C:")) {
                                        _mainSettings.channels.get(1).calUnit = cmd;
                                        _mainSettings.channels.get(1).convertCalib();
                                        _mainSettings.channels.get(1).convertCheck();
                                    }
                                    if (readMessage.startsWith("@>N:")) {
                                        Float nom = Float.parseFloat(cmd);
                                        _mainSettings.channels.get(1).calNominal = nom / _mainSettings.channels.get(1).calConv;
                                        _mainSettings.channels.get(1).convertCalib();
                                        _mainSettings.channels.get(1).convertCheck();
                                    }

                                    // Reply to a PIN check: "1" opens the calibration screen, and
                                    // anything else shows a toast.
                                    if (readMessage.startsWith("@|J:"))
                                        if (cmd.equals("1"))
                                            activity.startActivity(new Intent(activity, CalibActivity.class));
                                        else
                                            Toast.makeText(activity, "Wrong PIN", Toast.LENGTH_SHORT).show();
                                }

                               // "@!" recomputes channel 0's conversions only.
                               if (readMessage.startsWith("@!")) {
                                    _mainSettings.channels.get(0).convertCalib();
                                    _mainSettings.channels.get(0).convertCheck();
                                }

                            }
                            // other messages carry raw samples: "<" channel 0, ">" channel 1
                            if (null != queued) {
                                // The payload after the one-character channel marker is hex cut to
                                // 16 bits, so "FFFF" becomes -1. Because v0 and v1 start at 0 for
                                // each message, only the channel named by this message holds a
                                // real sample.
                                if (!readMessage.startsWith("@")) try {
                                    String cmd = readMessage.substring(1);
                                    if (readMessage.startsWith("<")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        v0 = val.shortValue();
                                        // Kept for the pair, also when the 1 Hz display skips
                                        // this message.
                                        pending_v0 = v0;
                                    } else if (readMessage.startsWith(">")) {
                                        Long val = Long.parseLong(cmd, 16);
                                        v1 = val.shortValue();
                                        // Marks that a channel-1 sample has arrived, which lets
                                        // the pairing code below process pending_v0 together with
                                        // v1.
                                        arrivedCntr = 2;
                                    }
                                    // Each message adds one channel's sample and a 0 for the
                                    // other. So in two-channel mode each sum covers about half the
                                    // counted messages, hence the division by avgCnt / 2. For
                                    // example, with avgCNT 10 made of five "<" and five ">"
                                    // messages, each sum is divided by 5.
                                    if (MainActivity.tare_f) {
                                        if (avgCnt < MainActivity.avgCNT) {
                                            iAvg += v0;
                                            if (2 == MainActivity.Instance._mainSettings.numberOfChannels)
                                                iAvg2 += v1;
                                            avgCnt++;

                                        } else {
                                            if (2 == MainActivity.Instance._mainSettings.numberOfChannels) {
                                                iAvg /= (avgCnt / 2);
                                                iAvg2 /= (avgCnt / 2);
                                                avgCnt = 0;
                                            } else {
                                                iAvg /= avgCnt;
                                                avgCnt = 0;
                                            }

                                            // The average is passed on only when every used
                                            // channel has a nonzero rawFull. The sums are cleared
                                            // only after that.
                                            if (2 == MainActivity.Instance._mainSettings.numberOfChannels) {
                                                if ((MainActivity.Instance._mainSettings.channels.get(1).rawFull != 0) &&
                                                        MainActivity.Instance._mainSettings.channels.get(0).rawFull != 0) {
                                                    MainActivity.Instance._modeManager.processData(iAvg, iAvg2);
                                                    activity.showMeasuredValue(iAvg, iAvg2);

                                                    iAvg2 = iAvg = 0;
                                                }
                                            } else {
                                                if (MainActivity.Instance._mainSettings.channels.get(0).rawFull != 0) {

                                                    MainActivity.Instance._modeManager.processData(iAvg, 0);
                                                    activity.showMeasuredValue(iAvg, 0);
                                                    iAvg = 0;

                                                }
                                            }
                                        }

                                    } else {

                                        if (null != MainActivity.Instance._mainSettings) {
                                            // At a display rate of 1, only every sixth read
                                            // message can update the mode manager and the screen.
                                            if (1 == MainActivity.Instance._mainSettings.dispRate) {
                                                oneHzCounter++;
                                                // at 1 Hz display rate only every sixth sample is shown
                                                if (6 == oneHzCounter)
                                                {
                                                    if (2 == MainActivity.Instance._mainSettings.numberOfChannels) {
                                                        if ((MainActivity.Instance._mainSettings.channels.get(1).rawFull != 0) &&
                                                                MainActivity.Instance._mainSettings.channels.get(0).rawFull != 0) {
                                                            // A pair goes out once arrivedCntr shows that a
                                                            // channel-1 sample has arrived, combining the held
                                                            // channel-0 value with this message's v1. Otherwise
                                                            // the current v0 is held for the next pair.
                                                            if (arrivedCntr == 2) {
                                                                MainActivity.Instance._modeManager.processData(pending_v0, v1);
                                                                activity.showMeasuredValue(pending_v0, v1);
                                                                arrivedCntr = 0;
                                                            } else {
                                                                pending_v0 = v0;
                                                            }
                                                        }
                                                    } else {
                                                        // With one channel, this message's v0 goes out
                                                        // directly, and it is 0 when the message was not a
                                                        // "<" sample.
                                                        if (MainActivity.Instance._mainSettings.channels.get(0).rawFull != 0) {

                                                            MainActivity.Instance._modeManager.processData(v0, 0);
                                                            activity.showMeasuredValue(v0, 0);
                                                        }
                                                    }
                                                    oneHzCounter = 0;
                                                }
                                            } else {
                                                // At other display rates every message is handled,
                                                // with the same pairing rules as the 1 Hz branch.
                                                if (2 == MainActivity.Instance._mainSettings.numberOfChannels) {
                                                    if ((MainActivity.Instance._mainSettings.channels.get(1).rawFull != 0) &&
                                                            MainActivity.Instance._mainSettings.channels.get(0).rawFull != 0) {
                                                        if (arrivedCntr == 2) {
                                                            MainActivity.Instance._modeManager.processData(pending_v0, v1);
                                                            activity.showMeasuredValue(pending_v0, v1);
                                                            arrivedCntr = 0;
                                                        } else {
                                                            pending_v0 = v0;
                                                        }
                                                    }
                                                } else {
                                                    if (MainActivity.Instance._mainSettings.channels.get(0).rawFull != 0) {

                                                        MainActivity.Instance._modeManager.processData(v0, 0);
                                                        activity.showMeasuredValue(v0, 0);

                                                    }
                                                }
                                            }
                                        }
                                    }

                                } catch (Exception ce) {
                                    // A malformed sample is logged and dropped, and later messages
                                    // are still handled.
                                    Log.d("hHandler", ce.toString());
                                    activity.dummyCatch();
                                }
                            }
                        }

                    } catch (Exception mhe) {
                        // The outer catch logs errors that fall outside the inner catch, such as a
                        // failed "@" payload parse, so the handler keeps running.
                        Log.d("hHandler", mhe.toString());
                    }
                }
            }
        }
    }
}
