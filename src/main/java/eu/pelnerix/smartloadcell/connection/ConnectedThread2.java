/*
 * Runs a second classic Bluetooth link on its own thread, splitting incoming bytes into lines the
 * same way as ConnectedThread but without periodic polling. The constructor registers the thread
 * as MainActivity.Instance.ctTh2 and clears MainActivity.q2. run() ignores lines until a "*" line
 * arrives. After that, it adds each line of two or more characters to q2 and posts it as
 * MESSAGE_READ to primaryHandler, under the MainActivity.getO2() lock. passForward() swaps the
 * handler under that same lock. cancel() closes the streams and socket, which ends the read loop.
 */
package eu.pelnerix.smartloadcell.connection;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

// This thread runs during a connection with a remote device.
// It handles all incoming and outgoing transmissions.
public class ConnectedThread2 extends Thread {
    private static final String TAG = "ConnectedThread";

    private BluetoothSocket mmSocket;
    private InputStream mmInStream;
    private OutputStream mmOutStream;

    private Handler primaryHandler;
    /**
     * These are static and separate from ConnectedThread's buffer, so all ConnectedThread2
     * instances share one accumulator and one index.
     */
    private static byte[] mCollectBuff = new byte[1024];
    private static int mIndex;                  // incoming data line fill index

    private Timer mTimer = null;

    /**
     * Set once by the "*" handshake line and never cleared for this instance.
     */
    private boolean mEnabled;

    ConnectedThread2(BluetoothSocket socket, Handler hPrim) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        mTimer = null;

        mEnabled = false;

        mmSocket = socket;
        primaryHandler = hPrim;
        // Cleared first and set to this only after both streams are obtained and q2 is cleared, so
        // a failed setup leaves ctTh2 null.
        if (MainActivity.Instance != null)
            MainActivity.Instance.ctTh2 = null; // declare connected thread gone


        //accumulator index
        mIndex = 0;

        // Get the BluetoothSocket input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();

            // clear measurement queue
            MainActivity.q2.clear();

            if (MainActivity.Instance != null)
                MainActivity.Instance.ctTh2 = this;     // notify UI ctTh is running
        } catch (IOException e) {
            Log.d(TAG, "ctor: " + e.getMessage());
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }

    public void run() {
        int b;
        int numRead;
        byte[] buffer = new byte[1024];


        try {
            // clear measurement queue
            mIndex = 0;
            MainActivity.q2.clear();
        } catch (Exception e) {
            Log.d(TAG, "run#1: " + e.getMessage());
        }

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                numRead = mmInStream.read(buffer);
                if (numRead < 0)        // end of stream: the remote side closed the link
                    break;
                if (numRead > 0) {
                    for (int j = 0; j < numRead; j++) {
                        // Widening the byte sign-extends, so bytes above 0x7F become negative and fail
                        // the 32 <= b test below.
                        b = buffer[j];
                        if (b != 0) {       // ignore zeroes
                            // CR or LF ends a line, and the second byte of CRLF sees an empty
                            // buffer and is skipped. Example: "7.25\r\n" yields "7.25".
                            if (b == 10 || b == 13) {
                                b = mIndex;

                                mIndex = 0;
                                if (b > 0) {        // line break encountered => string ready
                                    String str = new String(mCollectBuff, 0, b);
                                    if (mEnabled) {
                                        try {
                                            // Once forwarding is enabled, lines shorter than two
                                            // characters are dropped.
                                            if (1 < str.length()) {
                                                // Holding getO2() while adding and posting keeps
                                                // passForward() from changing the handler between
                                                // the two steps.
                                                synchronized (MainActivity.getO2()) {
                                                    MainActivity.q2.add(str);
                                                    primaryHandler.obtainMessage(MainActivity.MESSAGE_READ, 1, -1, str).sendToTarget();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.d(TAG, "run#3: " + e.getMessage());
                                        }
                                    } else if (str.equals("*")) {
                                        // Handshake: the first "*" line enables forwarding.
                                        mEnabled = true;
                                    }
                                }
                            } else {
                                // Stores only bytes with value 32 or more, at most 1023 per line;
                                // the rest of a longer line is dropped until the next break.
                                if ((mIndex < 1023) && (32 <= b)) {
                                    mCollectBuff[mIndex] = (byte) b;
                                    mIndex++;
                                }
                            }
                        }
                    }
                }

            } catch (IOException e) {
                // Closing the socket in cancel() makes a blocked read throw IOException, which
                // ends the loop here.
                Log.d(TAG, "run#4: " + e.getMessage());
                break;
            }
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        Log.d(TAG, "run() finished");
    }

    // Shut down the connection
    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }


        // Each close is tried on its own; the NullPointerException arm covers repeated calls after
        // the fields have been nulled.
        try {
            mmInStream.close();
            mmInStream = null;
        } catch (IOException | NullPointerException e) {
            Log.d(TAG, "cancel#1: " + e.getMessage());
        }
        try {
            mmOutStream.close();
            mmOutStream = null;
        } catch (IOException | NullPointerException e) {
            Log.d(TAG, "cancel#2: " + e.getMessage());
        }
        try {
            mmSocket.close();
            mmSocket = null;
        } catch (IOException | NullPointerException e) {
            Log.d(TAG, "cancel#3: " + e.getMessage());
        }
    }

    public void sensorMessage(String msg) {
        try {
            // Appends CRLF and writes straight to the stream; failures are only logged.
            mmOutStream.write( ( msg + "\r\n" ) . getBytes() );
        }
        catch (IOException e) {
            Log.d(TAG, "sensorMessage: "+ e.getMessage());
        }
    }

    void passForward(Handler hForw) {
        synchronized (MainActivity.getO2()) {
            // Replaces primaryHandler under the same lock that the reader holds while adding and
            // posting a line.
            primaryHandler = hForw;
        }
    }
}
