/*
 * Runs a two-step calibration of one channel's voltage scale: with the maximum load on, the user
 * presses OK, then removes the load and presses OK again. The handler averages raw readings over
 * MainActivity.avgCNT lines. The result is stored as vMax in step 0 and as vZero in step 1. On the
 * second press, the gradient, raw zero, maximum voltage and dates are written to the channel, sent
 * to the sensor over BLE or the other link, and returned to the caller. The handler reaches the
 * activity through the static Instance, queue and settings. Changed settings are saved in onStop.
 */
package eu.pelnerix.smartloadcell.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.modemanager.ModeManager;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;
import eu.pelnerix.smartloadcell.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Queue;

public class Calibration1VActivity extends Activity implements ICalibrationActivity
{

	/**
	 * This is the count of lines taken into the current average; iAvg holds their running sum.
	 */
	private int avgCnt = 0;
	private int iAvg = 0;
	
	private int vMax = 0;
	public int getvMax() {
		return vMax;
	}
	public void setvMax(int vMax) {
		this.vMax = vMax;
	}

	public int getvZero() {
		return vZero;
	}
	public void setvZero(int vZero) {
		this.vZero = vZero;
	}

	private int vZero = 0;
	
	private float vmaxVal = 0f;
	
	NumberFormat formatter = NumberFormat.getInstance(Locale.US);
	
	// the "ok" button advances the mode 0 -> 1, then finishes the calibration
	int mode = 0;

	/**
	 * These statics are shared with the static handler class. Instance is set in onCreate and
	 * cleared in onDestroy.
	 */
	private static CellSettings _mainSettings = null;
	private static Calibration1VActivity Instance = null;
	/**
	 * The second character of this prefix marks reading lines that belong to this channel. The
	 * full prefix marks the settings lines for it.
	 */
	private String dirSignal = "@<";
	private static Queue<String> q = null;
	private Channel channel;

	// for displaying the measured preload with optimal number of digits
	private DecimalFormat df;
	private boolean bNeedSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calib_mv);

		// Reading lines are averaged only when a poll of this shared queue returned an entry.
		q = MainActivity.q;

		_mainSettings = MainActivity.Instance.getMainSettings();

		// the message handler works on this instance
		Instance = this;
		int chNbr = 0;
		
		// Without extras, channel stays null, and the later calls in onResume depend on it.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			chNbr = extras.getInt("channelId");
			setTitle(getResources().getString(R.string.title_activity_vcalib1, chNbr + 1));
			dirSignal = extras.getString("dirSignal");
			
			channel = _mainSettings.channels.get(chNbr);
			// Starts from the stored maximum voltage, so pressing OK without editing keeps the
			// previous value.
			vmaxVal = channel.maxmv1;
		}
		
		mode=0;
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Registers this activity with the BLE connection service for as long as it is in front.
		MainActivity.Instance.getBleConnectionService().setActivity(this);

		iAvg = 0;
		avgCnt = 0;
		
		if (_mainSettings != null) {
			channel.convertCheck();
			channel.convertCalib();
		}

		TextView tvInst = (TextView) findViewById(R.id.textViewInst);
		TextView unitLabel = (TextView) findViewById(R.id.tVCU09);
		TextView voltageUnitLabel = (TextView) findViewById(R.id.tVCU10);
		TextView tvMaxVoltage = (TextView) findViewById(R.id.tVCV10);
		Button bOk = (Button) findViewById(R.id.buttonOk);
		
		tvInst.setText(R.string.pmaxLoadmV);
		unitLabel.setText(channel.calUnit);
		voltageUnitLabel.setText(getString(R.string.calib_voltage_unit));
		
		// tvMaxVoltage is clicked for editing the max. voltage
		tvMaxVoltage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_mainSettings != null) {
					// Opening the editor marks the settings as needing a save in onStop, even if
					// the edit is cancelled.
					bNeedSave = true;
					Intent myIntent = new Intent(Calibration1VActivity.this, itemfActivity.class);
					myIntent.putExtra("itemName", getResources().getString(R.string.stored_maxmv1));
					myIntent.putExtra("itemValue", channel.maxmv1);
					myIntent.putExtra("itemUnit", getResources().getString(R.string.calib_voltage_unit));
					startActivityForResult(myIntent, 11);
				}
			}
		});


		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch(mode) {
				case 0: // max preload
					TextView tvInst = (TextView) findViewById(R.id.textViewInst);
					tvInst.setText(R.string.removeLoad);
					vZero = vMax;		// no reading without load yet
					mode++;
					break;
				case 1: // offset preload
					// Until an average without load differs from the loaded one, the press is
					// ignored, so no Infinity, NaN or stale zero is sent.
					if (vMax == vZero)
						break;
					bNeedSave = true;
					// This is the gradient in voltage per raw count: vmaxVal 2.0, vMax 12000 and
					// vZero 2000 give 0.0002.
					channel.grad1 = vmaxVal / (vMax - vZero);
					channel.raw0mv1 = (long) vZero;
					channel.maxmv1 = vmaxVal;
					// record date of calibration & setup
					String date = MainActivity.Instance.date();
					channel.calDate = date;
					channel.setDate = date;

					// On BLE, the prefix is "@{" for the default "@<" direction and "@}" for any
					// other. Each field is sent with a two-letter key in one message.
					if (MainActivity.Instance.isBleConnected) {
						String bleSignal = "@{";
						if(dirSignal.equals("@<")){
							bleSignal = "@{";
						} else {
							bleSignal = "@}";
						}
						BLEMessage msgToSend = new BLEMessage()
								.add(bleSignal + "M0:" + channel.raw0mv1)
								.add(bleSignal + "MV:" + channel.maxmv1)
								.add(bleSignal + "MG:" + channel.grad1)
								.add(bleSignal + "TC:" + channel.calDate)
								.add(bleSignal + "TA:" + channel.setDate);
						MainActivity.Instance.sensorMessageBLE(msgToSend.get());
					} else {
						// The other link uses the numeric keys 4, 5 and 6 under the direction
						// prefix, followed by the calibration and setup date lines.
						MainActivity.Instance.sensorMessage(dirSignal + "4:" + channel.raw0mv1);
						MainActivity.Instance.sensorMessage(dirSignal + "5:" + channel.maxmv1);
						MainActivity.Instance.sensorMessage(dirSignal + "6:" + channel.grad1);
						MainActivity.Instance.sensorMessage("@|D:" + date);  // signal new calibration
						MainActivity.Instance.sensorMessage("@|L:" + date);
					}
					// return the calibration points to the calling activity
					Intent resultIntent = new Intent();
					Bundle b = new Bundle();
					b.putInt("pMax", vMax);
					b.putInt("pZero", vZero);
					resultIntent.putExtras(b);
					setResult(Activity.RESULT_OK, resultIntent);
					Toast.makeText(getApplicationContext(), "Calibration finished!",
							android.widget.Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		
		
		// Hands this handler to the reading thread so that incoming lines reach this activity.
		if ((MainActivity.Instance != null) && (MainActivity.Instance.ctTh != null)) {
			MainActivity.Instance.ctTh.passForward(cal1VHandler);
		}
	}	

	@Override
	public void onStop()
	{
		super.onStop();
		
		if (bNeedSave) {
			// Saves all settings under the address stored in the settings object.
			_mainSettings.SaveSettings(_mainSettings.address);
			bNeedSave = false;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Instance = null;
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 matches the max-voltage editor started above. A missing extra or a
		// number that cannot be parsed is caught, and maxmv1 then stays unchanged.
		if (requestCode == 11) {
			if (Activity.RESULT_OK == resultCode) {
				try {
					String itemName = data.getStringExtra("itemName");
					String itemValue = data.getStringExtra("itemValue");
					if ((_mainSettings != null) && (itemName.equals(getResources().getString(R.string.stored_maxmv1)))) {
						vmaxVal = Float.parseFloat(itemValue);
						channel.maxmv1 = vmaxVal;
					}
				} catch (Exception e) {
					dummyCatch();
				}
			}
		}
	}

	void dummyCatch() {
	}

	
	/**
	 * The handler holds only a weak reference to the activity and stops handling messages once
	 * that reference is cleared.
	 */
	private final MyHandler cal1VHandler = new MyHandler(this);
	private static class MyHandler extends Handler {
		private final WeakReference<Calibration1VActivity> mActivity;

		MyHandler(Calibration1VActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public synchronized void handleMessage(final Message msg) {
			String str1;
			String line = null;
			Long val;

			if (mActivity.get() != null) {

				//Receiving message
				if (msg.what == MainActivity.MESSAGE_READ) {
					try {
						// Only one signal thread is accessing the calibration data!
						synchronized(MainActivity.getO()) {
							line = (String) msg.obj;
							try {
								str1 = q.poll();
							} catch (Exception e) {
								Log.d("cHandler", e.toString());
								str1 = null;
							}

							// Settings lines update the stored channel values. "@!" lines then
							// rebuild the check and calibration conversions.
							if (line.startsWith("@")) // settings received
							{
								if (4 < line.length()) {
									str1 = line.substring(4);

									// Take over calibration values that were determined in another activity
									if (line.startsWith(Instance.dirSignal + "0:")) { // Taring Zero
										val = Long.parseLong(str1);
										Instance.channel.rawZero = val;
									} else if (line.startsWith(Instance.dirSignal + "1:")) { // Taring Full scale
										val = Long.parseLong(str1);
										Instance.channel.rawFull = val;

									} else if (line.startsWith(Instance.dirSignal + "2:")) { // Taring negative Zero
										val = Long.parseLong(str1);
										Instance.channel.rawNZero = val;
									} else if (line.startsWith(Instance.dirSignal + "3:")) { // Taring negative Full scale
										val = Long.parseLong(str1);
										Instance.channel.rawNFull = val;
									} else if (line.startsWith(Instance.dirSignal + "4:")) { // raw zero of the mV channel
										val = Long.parseLong(str1);
										Instance.channel.raw0mv1 = val;
									} else if (line.startsWith(Instance.dirSignal + "C:")) {
										Instance.channel.calUnit = str1;
										Instance.channel.convertCalib();
									} else if (line.startsWith(Instance.dirSignal + "N:")) {
										Float val2 = Float.parseFloat(str1);
										Instance.channel.calNominal = val2;

									}
								}

								if (line.startsWith("@!")) {
									Instance.channel.convertCheck();
									Instance.channel.convertCalib();
								}
							}

							// Each message consumes one queue entry. A line is averaged only when
							// that entry existed and the line carries no settings.
							if ((str1 == null) || line.startsWith("@")) // no values arriving
							{
								return;
							}

							try {
								str1 = line.substring(1);
								short mv;
								// The text after the first character is read as hex and cast to
								// short. For example, "<FFFF" gives 65535 and then -1. Lines for
								// other channels add 0 to the sum.
								if (line.startsWith(String.valueOf(Instance.dirSignal.charAt(1)))) {

									val = Long.parseLong(str1, 16);
									mv = (short) (long) val;
								} else {
									mv = 0;
								}

								// A sum is taken over avgCNT lines before an average is formed.
								if (Instance.avgCnt < MainActivity.avgCNT) {
									Instance.iAvg += mv;
									Instance.avgCnt++;
								} else {
									if (MainActivity.Instance._mainSettings.numberOfChannels == 2) {
										// With two channels, the count is halved because roughly
										// half the lines add 0. For example, 10 lines holding 5
										// samples that sum to 5000 give 5000 / 5 = 1000.
										Instance.iAvg /= (Instance.avgCnt / 2);
										Instance.avgCnt = 0;
									} else {
										Instance.iAvg /= Instance.avgCnt;
										Instance.avgCnt = 0;
									}

									if (_mainSettings != null) {
										// Each finished average overwrites vMax in step 0 or vZero
										// in step 1, so the last average before a press is the one
										// kept.
										switch (Instance.mode) {
											case 0: // max preload
												Instance.vMax = Instance.iAvg;

												break;
											case 1: // offset preload
												Instance.vZero = Instance.iAvg;
												break;
										}
										ModeManager.Instance.getMMChannel(Instance.channel.id).calculateValue(Instance.iAvg);

										float fValRounded = ModeManager.Instance.getMMChannel(Instance.channel.id).getfValN();
										// Values between -0.05 and 0 are shown as 0, so no
										// negative zero appears on screen.
										if (fValRounded < 0 && fValRounded > -0.05) {
											fValRounded = 0;
										}
										Instance.showMeasuredValue(Instance.iAvg, fValRounded);

										Instance.showCalibPoints();
									}

									// The sum and the count are reset, so the next average starts
									// fresh.
									Instance.iAvg = 0;
									Instance.avgCnt = 0;
								}

							} catch (Exception e) {
								Instance.dummyCatch();
							}
						}
					} catch (Exception e) {
						Log.d("cHandler", e.toString());

					}
				}
			}
		}
	}
	
	public int getMode()
	{
		return mode;
	}

	@Override
	public void showMeasuredValue(final int rawValue, final float measValue) {

		// The views are updated on the UI thread, whichever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tvRawValue = (TextView) findViewById(R.id.tVCV08);
				TextView tvMeasValue = (TextView) findViewById(R.id.tVCV09);
				TextView tvMaxVoltage = (TextView) findViewById(R.id.tVCV10);
				// The maximum voltage is shown in the voltage format, and the measured value in
				// the channel's own format.
				df = Utils.displayFormat(0f, 0f, getResources().getString(R.string.calib_voltage));
				tvMaxVoltage.setText(df.format(channel.maxmv1));
				tvRawValue.setText(getString(R.string.intFormat, rawValue));
				df = Utils.displayFormat(channel);
				tvMeasValue.setText(df.format(measValue));
			}
		});
	}

	@Override
	public void showCalibPoints() {

		// Shows the current vMax and vZero, so the user can watch the averages before pressing OK.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView tPMax = (TextView) findViewById(R.id.tVPMax);
				TextView tPZero = (TextView) findViewById(R.id.tVPZero);
				tPMax.setText(getString(R.string.intFormat, vMax));
				tPZero.setText(getString(R.string.intFormat, vZero));
			}
		});
	}

	public String getDirSignal() { return dirSignal; }

}
