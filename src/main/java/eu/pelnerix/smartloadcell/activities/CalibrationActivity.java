/*
 * Android screen that walks the user through calibrating one load-cell channel by capturing a
 * positive full-scale and a zero raw reading, plus a negative full-scale and zero for
 * two-direction cells. A static mode value from 0 to 3 selects which point the live averaged
 * reading updates. The OK button locks that live value into the matching *_ok field and moves to
 * the next step, while tapping a row jumps straight to that step. Incoming sensor strings reach
 * MyHandler, which either applies "@" replies to the channel or averages raw hex samples and
 * refreshes the display. save() writes the locked points to the channel, sends them to the device,
 * returns them as the result and finishes; onStop then persists the settings.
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

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.connection.ble.BLEMessage;
import eu.pelnerix.smartloadcell.modemanager.ModeManager;
import eu.pelnerix.smartloadcell.utils.CellSettings;
import eu.pelnerix.smartloadcell.utils.Channel;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Queue;

public class CalibrationActivity extends Activity implements ICalibrationActivity  {

	/**
	 * Static so the static MyHandler can check it; taken from MainActivity in onCreate.
	 */
	private static CellSettings _mainSettings;
	
	/**
	 * pMax, pZero, nMax and nZero hold the latest averaged live reading for each point; iAvg is
	 * the running sample sum and avgCnt its sample count.
	 */
	private int avgCnt = 0, iAvg = 0, pMax = 0, pZero = 0, nMax = 0,
			nZero = 0;
	/**
	 * Values locked by the OK button and seeded from the stored calibration in onResume; save()
	 * writes only these, so a step the user never confirms keeps its stored value.
	 */
	private long pMax_ok = 0,  pZero_ok = 0, nMax_ok = 0, nZero_ok = 0;
	/**
	 * Static so MyHandler can read it: 0 is positive full, 1 positive zero, 2 negative full and 3
	 * negative zero.
	 */
	static int mode = 0;
	private Channel channel;
	private boolean oneDir = false;
	/**
	 * Prefix for outgoing channel commands and for matching replies; its second character also
	 * filters raw samples in MyHandler.
	 */
	private String dirSignal = "@<";
	private DecimalFormat df;
	/**
	 * Set by save() and consumed by onStop, so settings are written only after a calibration was
	 * saved.
	 */
	private boolean bNeedSave = false;
	private static Queue<String> messageQueue;
	private static CalibrationActivity Instance;
	/**
	 * The handler keeps only a weak reference to this activity, so a pending message does not keep
	 * a finished screen alive.
	 */
	private final CalibrationActivity.MyHandler calHandler = new CalibrationActivity.MyHandler(this);

	public int getpMax() {
		return pMax;
	}

	public int getpZero() {
		return pZero;
	}

	public int getnMax() {
		return nMax;
	}

	public int getnZero() {
		return nZero;
	}

	@Override
	public int getMode() {
		return mode;
	}
	
	@Override
	public String getDirSignal() {
		return dirSignal;
	}
	
	public void setpMax(int pMax) {
		this.pMax = pMax;
	}
	
	public void setpZero(int pZero) {
		this.pZero = pZero;
	}
	
	public void setnMax(int nMax) {
		this.nMax = nMax;
	}
	
	public void setnZero(int nZero) {
		this.nZero = nZero;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_calibration);
		// MainActivity.Instance must already exist, since both the shared queue and the settings
		// come from it.
		messageQueue = MainActivity.q;
		_mainSettings = MainActivity.Instance.getMainSettings();
		Instance = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			oneDir = extras.getBoolean("oneDir");
			int channelId = extras.getInt("channelId");

			// Title shows a 1-based channel number, e.g. channelId 0 is shown as channel 1.
			setTitle(getResources().getString(R.string.title_activity_calib1, channelId + 1));
			dirSignal = extras.getString("dirSignal");
			// channel is set only when extras are present, yet onResume dereferences it, so this
			// screen must be started with a channelId extra.
			channel = _mainSettings.channels.get(channelId);
		}
		// mode is static and would otherwise keep the step of an earlier instance of this screen.
		mode = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.Instance.getBleConnectionService().setActivity(this);
		// Drops any partial average collected before the pause.
		iAvg = 0;
		avgCnt = 0;

		final TextView tvInst = (TextView) findViewById(R.id.textViewInst);
		final TextView unitLabel = (TextView) findViewById(R.id.tVCU09);
		final TextView pMaxTv = (TextView) findViewById(R.id.tVPMax);
		final TextView pZeroTv = (TextView) findViewById(R.id.tVPZero);
		final TextView nMaxTv = (TextView) findViewById(R.id.tVNMax);
		final TextView nZeroTv = (TextView) findViewById(R.id.tVNZero);
		final Button btnOk = (Button) findViewById(R.id.buttonOk);
		final Button btnSave = (Button) findViewById(R.id.buttonSave);

		pMax_ok = channel.rawFull;
		pZero_ok = channel.rawZero;
		nMax_ok = channel.rawNFull;
		nZero_ok = channel.rawNZero;

		if (_mainSettings != null) {
			// The channel conversions run before dispUnit is read to pick the number format.
			channel.convertCheck();
			channel.convertCalib();
			// Newtons get two decimals and every other unit three, e.g. 12.3456 is shown as
			// "12.35" or "12.346".
			switch (channel.dispUnit) {
			case "N":
				df = new DecimalFormat("###0.00");
				break;
			default:
				df = new DecimalFormat("###0.000");
				break;
			}
			df.setDecimalFormatSymbols(MainActivity.Instance.sym);
		}
		
		layoutInit();

		tvInst.setText(R.string.pmaxLoad);
		highlightRow();
		unitLabel.setText(channel.calUnit);

		// BUTTONS LISTENERS
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// OK moves 0 to 1, then 1 to 2, or stays at 1 with the save prompt for
				// one-direction cells; it moves 2 to 3, and 3 stays at 3.
				switch (mode) {
				case 0:
					pMax_ok = pMax;
					tvInst.setText(R.string.removeLoad);
					mode = 1;
					break;
				case 1:
					pZero_ok = pZero;
					if (oneDir) {
						tvInst.setText(R.string.save_calibration);
					} else {
						tvInst.setText(R.string.nmaxLoad);
						mode = 2;
					}
					break;
				case 2:
					nMax_ok = nMax;
					tvInst.setText(R.string.removeLoad);
					mode = 3;
					break;
				case 3:
					nZero_ok = nZero;
					tvInst.setText(R.string.save_calibration);
					break;
				}
				highlightRow();
			}
		});

		// SAVE BUTTON
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				save();
			}
		});

		// Tapping a row only changes the step; it locks nothing, so its live value is copied only
		// on the next OK.
		pMaxTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 0;
				tvInst.setText(R.string.pmaxLoad);
				highlightRow();
			}
		});

		pZeroTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = 1;
				tvInst.setText(R.string.removeLoad);
				highlightRow();
			}
		});

		// The negative rows are hidden by layoutInit for one-direction cells and get no click
		// handling.
		if (!oneDir) {
			nMaxTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mode = 2;
					tvInst.setText(R.string.nmaxLoad);
					highlightRow();
				}
			});
			nZeroTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mode = 3;
					tvInst.setText(R.string.removeLoad);
					highlightRow();
				}
			});
		}

		//Receive messages
		if (MainActivity.Instance != null && MainActivity.Instance.ctTh != null) {
			MainActivity.Instance.ctTh.passForward(calHandler);
		}
	}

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
		Instance = null;
		finish();
	}

	/**
	 * Gives the row for the current mode a bordered background and clears the other three.
	 */
	private void highlightRow() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView pMaxTv = (TextView) findViewById(R.id.tVPMax);
				TextView pZeroTv = (TextView) findViewById(R.id.tVPZero);
				TextView nMaxTv = (TextView) findViewById(R.id.tVNMax);
				TextView nZeroTv = (TextView) findViewById(R.id.tVNZero);

				switch (mode) {
				case 0:
					pMaxTv.setBackground(getResources().getDrawable(
							R.drawable.white_rectangle_border));
					pZeroTv.setBackgroundResource(0);
					nMaxTv.setBackgroundResource(0);
					nZeroTv.setBackgroundResource(0);
					break;
				case 1:
					pMaxTv.setBackgroundResource(0);
					pZeroTv.setBackground(getResources().getDrawable(
							R.drawable.white_rectangle_border));
					nMaxTv.setBackgroundResource(0);
					nZeroTv.setBackgroundResource(0);
					break;
				case 2:
					pMaxTv.setBackgroundResource(0);
					pZeroTv.setBackgroundResource(0);
					nMaxTv.setBackground(getResources().getDrawable(
							R.drawable.white_rectangle_border));
					nZeroTv.setBackgroundResource(0);
					break;
				case 3:
					pMaxTv.setBackgroundResource(0);
					pZeroTv.setBackgroundResource(0);
					nMaxTv.setBackgroundResource(0);
					nZeroTv.setBackground(getResources().getDrawable(
							R.drawable.white_rectangle_border));
					break;
				}
			}
		});
	}

	private void save() {
		bNeedSave = true;
		channel.rawFull = pMax_ok;
		channel.rawZero = pZero_ok;
		if (oneDir) {
			// One-direction cells mirror the positive span below zero, e.g. pZero 1000 and pMax
			// 5000 give rawNFull 1000 - 4000 = -3000 and rawNZero 1000.
			channel.rawNFull = pZero_ok - (pMax_ok - pZero_ok);
			channel.rawNZero = pZero_ok;
		} else {
			channel.rawNFull = nMax_ok;
			channel.rawNZero = nZero_ok;
		}

		String date = MainActivity.Instance.date();
		// Over BLE every value goes in one batched message: tare first as 0, then the points with
		// "@{" when dirSignal is "@<" and "@}" otherwise.
		if (MainActivity.Instance.isBleConnected) {
			BLEMessage message = new BLEMessage();
			channel.tareZero = 0f;
			message.add(dirSignal + "Ta:" + channel.tareZero);
			String bleSignal = dirSignal.equals("@<") ? "@{" : "@}";
			String s = message.add(bleSignal + "P0:" + channel.rawZero).add(bleSignal + "P1:" + channel.rawFull).add(bleSignal + "N0:" + channel.rawNZero)
					.add(bleSignal + "N1:" + channel.rawNFull).add(bleSignal + "CU:" + channel.calUnit).add(bleSignal + "CV:" + channel.calNominal)
					.add(bleSignal + "TC:" + date).add(bleSignal + "TA:" + date).get();
			MainActivity.Instance.sensorMessageBLE(s);

		} else {
			// Without BLE each value is sent separately, keyed 0 to 3, C and N, with both dates
			// under "@|".
			MainActivity.Instance.sensorMessage(dirSignal + "0" + ":" + channel.rawZero);
			MainActivity.Instance.sensorMessage(dirSignal + "1" + ":" + channel.rawFull);
			MainActivity.Instance.sensorMessage(dirSignal + "2" + ":" + channel.rawNZero);
			MainActivity.Instance.sensorMessage(dirSignal + "3" + ":" + channel.rawNFull);
			MainActivity.Instance.sensorMessage(dirSignal + "C" + ":" + channel.calUnit);
			MainActivity.Instance.sensorMessage(dirSignal + "N" + ":" + channel.calNominal);
			MainActivity.Instance.sensorMessage("@|D:" + date);
			MainActivity.Instance.sensorMessage("@|L:" + date);
		}

		// Tare offset is rawZero minus the float mean of both zeros, e.g. 1000 and 1200 give 1000
		// - 1100 = -100; one-direction cells always give 0 because both zeros match.
		channel.tareZero=channel.rawZero-((float) channel.rawZero +channel.rawNZero)/2;

		// Sent on both paths, after the BLE batch already sent a tare of 0.
		MainActivity.Instance.sensorMessage(dirSignal + "E" + ":" + channel.tareZero);

		channel.calDate = date;
		channel.setDate = date;

		// The caller gets the four raw points as longs under pMax, pZero, nMax and nZero.
		Intent resultIntent = new Intent();
		Bundle b = new Bundle();
		b.putLong("pMax", channel.rawFull);
		b.putLong("pZero", channel.rawZero);
		b.putLong("nMax", channel.rawNFull);
		b.putLong("nZero", channel.rawNZero);
		resultIntent.putExtras(b);
		setResult(RESULT_OK, resultIntent);

		MainActivity.Instance.showCustomToast(R.string.msg_calib_finished);

		finish();
	}

	@Override
	public void showMeasuredValue(final int iVal, final float fVal) {
		runOnUiThread(new Runnable() {
			public void run() {
				TextView iValTV = (TextView) findViewById(R.id.tVCV08);
				TextView fValTV = (TextView) findViewById(R.id.tVCV09);
				iValTV.setText(getString(R.string.intFormat, iVal));
				// df stays null until onResume finds settings, so until then only the raw value is
				// shown.
				if (df != null)
					fValTV.setText(df.format(fVal));
			}
		});
	}

	/**
	 * Shows the locked *_ok values, not the live readings, so the rows reflect what save() would
	 * write.
	 */
	@Override
	public void showCalibPoints() {
		runOnUiThread(new Runnable() {
			public void run() {
				final TextView pMaxTv = (TextView) findViewById(R.id.tVPMax);
				final TextView pZeroTv = (TextView) findViewById(R.id.tVPZero);
				final TextView nMaxTv = (TextView) findViewById(R.id.tVNMax);
				final TextView nZeroTv = (TextView) findViewById(R.id.tVNZero);

				pMaxTv.setText(getString(R.string.intFormat, pMax_ok));
				pZeroTv.setText(getString(R.string.intFormat, pZero_ok));
				nMaxTv.setText(getString(R.string.intFormat, nMax_ok));
				nZeroTv.setText(getString(R.string.intFormat, nZero_ok));
			}
		});
	}

	/**
	 * Hides and disables the negative rows for one-direction cells and restores them otherwise.
	 */
	private void layoutInit() {
		runOnUiThread(() -> {
			TextView nMaxTv = (TextView) findViewById(R.id.tVNMax);
			TextView nZeroTv = (TextView) findViewById(R.id.tVNZero);
			if (oneDir) {
				nMaxTv.setVisibility(View.INVISIBLE);
				nMaxTv.setEnabled(false);
				nZeroTv.setVisibility(View.INVISIBLE);
				nZeroTv.setEnabled(false);
			} else {
				nMaxTv.setVisibility(View.VISIBLE);
				nMaxTv.setEnabled(true);
				nZeroTv.setVisibility(View.VISIBLE);
				nZeroTv.setEnabled(true);
			}
		});
	}

	private static class MyHandler extends Handler {
		private final WeakReference<CalibrationActivity> mActivity;

		MyHandler(CalibrationActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			CalibrationActivity activity = mActivity.get();
			// only data messages (what == 3) are handled
			if (activity == null || msg.what != MainActivity.MESSAGE_READ) {
				return;
			}
			// v stays 0 for a sample whose prefix does not match, yet that sample still counts
			// toward the average.
			short v = 0;
			String queued, s;
			try {
				// Shares MainActivity's lock so the queue and channel fields are not changed by
				// both at once.
				synchronized (MainActivity.getO()) {
					s = (String) msg.obj;
					try {
						// One queued entry is consumed per message; a raw sample is used only if
						// the queue held an entry.
						queued = messageQueue.poll();
					} catch (Exception e) {
						queued = null;
						Log.d("cHandler", e.toString());
					}

					if (s.startsWith("@")) {
						if (4 < s.length()) {
							// The value follows a 4-character prefix, e.g. "@<0:12345" gives
							// "12345".
							String value = s.substring(4);
							if (msg.obj.toString().startsWith(Instance.dirSignal + "0:")) {
								Instance.channel.rawZero = Long.parseLong(value);
							} else if (msg.obj.toString().startsWith(Instance.dirSignal + "1:")) {
								Instance.channel.rawFull = Long.parseLong(value);
							} else if (msg.obj.toString().startsWith(Instance.dirSignal + "2:")) {
								Instance.channel.rawNZero = Long.parseLong(value);
							} else if (msg.obj.toString().startsWith(Instance.dirSignal + "3:")) {
								Instance.channel.rawNFull = Long.parseLong(value);
							} else if (msg.obj.toString().startsWith(Instance.dirSignal + "C:")) {
								Instance.channel.calUnit = value;
								Instance.channel.convertCalib();
							} else if (msg.obj.toString().startsWith(Instance.dirSignal + "N:")) {
								Instance.channel.calNominal = Float.parseFloat(value);
							}
						}
						if (msg.obj.toString().startsWith("@!")) {
							Instance.channel.convertCheck();
							Instance.channel.convertCalib();
						}
					}

					// A raw sample drops its first character and parses the rest as hex, cut to a
					// short, e.g. "<FFFE" gives 65534 and then -2.
					if (queued != null && !s.startsWith("@")) {
						try {
							s = s.substring(1);
							if (msg.obj.toString().startsWith(String.valueOf(Instance.dirSignal.charAt(1)))) {
								long longVal = Long.parseLong(s, 16);
								v = (short) longVal;
							}
							// Samples are summed until MainActivity.avgCNT are collected, then
							// averaged once.
							if (Instance.avgCnt < MainActivity.avgCNT) {
								Instance.iAvg += v;
								Instance.avgCnt++;
							} else {
								// With two channels the divisor is half the count, e.g. avgCnt 10
								// divides by 5.
								if (MainActivity.Instance._mainSettings.numberOfChannels == 2)
									Instance.iAvg /= Instance.avgCnt / 2;
								else
									Instance.iAvg /= Instance.avgCnt;
								Instance.avgCnt = 0;
								if (_mainSettings != null) {
									// The step in mode decides which live point receives the
									// average.
									switch (mode) {
										case 0:
											Instance.pMax = Instance.iAvg;
											break;
										case 1:
											Instance.pZero = Instance.iAvg;
											break;
										case 2:
											Instance.nMax = Instance.iAvg;
											break;
										case 3:
											Instance.nZero = Instance.iAvg;
											break;
									}
									// The averaged raw value is converted through the ModeManager
									// channel of the same id to get the displayed value.
									ModeManager.Instance.getMMChannel(Instance.channel.id).calculateValue(Instance.iAvg);
									float fVal = ModeManager.Instance.getMMChannel(Instance.channel.id).getfValN();

									// Small negative readings between -0.05 and 0 are shown as 0.
									if (fVal < 0 && fVal > -0.05)
										fVal = 0;
									Instance.showMeasuredValue(Instance.iAvg, fVal);
									Instance.showCalibPoints();
								}
								Instance.iAvg = 0;
								Instance.avgCnt = 0;
							}
						} catch (Exception ex) {
							// A sample that fails to parse is dropped here, and the partial sum so
							// far is kept.
							Instance.dummyCatch();
						}
					}
				}
			} catch (Exception e) {
				Log.d("cHandler", e.toString());
			}
		}
	}

	// called from the otherwise empty catch block in MyHandler
	void dummyCatch() {}
}
