/*
 * Runs a classic Bluetooth link to the load cell on its own thread. The constructor takes the
 * socket's streams and registers the thread as MainActivity.Instance.ctTh. run() polls the device
 * by sending "$" every second and splits incoming bytes into text lines. Nothing is forwarded
 * until the device sends a line holding only "*". After that, each line of two or more characters
 * is added to MainActivity.q and posted as MESSAGE_READ to the forward handler, both under the
 * MainActivity.getO() lock. passForward and passBack swap that handler under the same lock.
 * cancel() stops the timer and closes the streams and socket, which ends the read loop.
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
import java.util.TimerTask;

/*
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
    public class ConnectedThread extends Thread {
        private static final String TAG = "ConnectedThread";

        private BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        private Handler primaryHandler;
        private Handler forwardHandler;
        /**
         * The line accumulator and its fill index are static, so every instance of this class
         * shares them; the constructor and run() both reset the index to 0.
         */
        private static byte[] mCollectBuff = new byte[1024];
        private static int mIndex;                  // incoming data line fill index

        private Timer mTimer = null;

        /**
         * Gates write(): it is true only while run() is reading, so timer polls are dropped once
         * the loop ends or cancel() is called.
         */
        private boolean bEnabled;
        /**
         * Stays false until the device sends a "*" line, and is never cleared again for this
         * instance.
         */
        private boolean mEnabled;

        private int     sampleStep;

        ConnectedThread(BluetoothSocket socket, Handler hPrim, Handler hForw, int samplingStep) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            mTimer = null;
            sampleStep = samplingStep;

            bEnabled = false;
            mEnabled = false;

            mmSocket = socket;
            primaryHandler = hPrim;
            // With no forward handler given, lines go to the primary handler, which is also what
            // passBack() restores.
            if (hForw != null)
                forwardHandler = hForw;
            else
                forwardHandler = hPrim;
            // Cleared first so the activity sees no running thread if getting the streams throws
            // below; it is set to this only after both streams are obtained and the queue is
            // cleared.
            if (MainActivity.Instance != null)
                MainActivity.Instance.ctTh = null;          // declare connected thread gone

            //accumulator index
            mIndex = 0;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();

                // clear measurement queue
                MainActivity.q.clear();

                if (MainActivity.Instance != null)
                    MainActivity.Instance.ctTh = this;      // notify UI ctTh is running
            } catch (IOException e) {
                Log.d(TAG, "ctor: " + e.getMessage());
            }

            // After an IOException these stay null; run() then gets a NullPointerException on the
            // first read, and its catch turns that into a normal exit.
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            int b;
            int numRead;
            byte[] buffer = new byte[1024];
            // Set before the timer starts so that the timer's immediate first poll is not dropped
            // by write().
            bEnabled=true;

            try {
                // clear measurement queue
                mIndex = 0;
                MainActivity.q.clear();
            }
            catch (Exception e) {
                Log.d(TAG, "run#1: "+ e.getMessage());
            }

            // timer creation
            try {
                // Sends "$\r\n" at once and then every 1000 ms on the Timer's own thread; write()
                // skips the send whenever bEnabled is false.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    // periodically send "$" to the device
                    public void run() {
                        try {
                            write("$\r\n".getBytes());
                        }
                        catch (Exception e) {
                            Log.d(TAG, "Timer: " + e.getMessage());
                        }
                    }
                }, 0, 1000);  // 1sec recurs-timer

            }
            catch (Exception e) {
                Log.d(TAG, "run#2: "+ e.getMessage());
            }


            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    numRead = mmInStream.read(buffer);
                    if (numRead < 0)            // end of stream: the remote side closed the link
                        break;
                    if (numRead > 0) {
                        for (int j = 0; j < numRead; j++) {
                            // Widening the byte sign-extends, so bytes 0x80-0xFF become negative. They
                            // fail the 32 <= b test below, so only printable ASCII is stored.
                            b = buffer[j];
                            if (b != 0) {       // ignore zeroes
                                // CR or LF ends a line. With CRLF, the second byte finds mIndex at
                                // 0 and is skipped, so each line is delivered once. Example: the
                                // bytes "12.5\r\n" give the string "12.5".
                                if (b == 10 || b == 13) {
                                    b = mIndex;

                                    mIndex = 0;
                                    if (b > 0) {        // line break encountered => string ready
                                        String str = new String(mCollectBuff, 0, b);
                                        if (mEnabled) {
                                            try {
                                                // One-character lines are neither queued nor
                                                // forwarded, and this includes any later "*" lines.
                                                if (1 < str.length()) {
                                                    // The queue add and the message send share the lock
                                                    // used by passForward/passBack, so the handler
                                                    // cannot change between the two steps.
                                                    synchronized (MainActivity.getO()) {
                                                        MainActivity.q.add(str);
                                                        forwardHandler.obtainMessage(MainActivity.MESSAGE_READ, 1, -1, str).sendToTarget();
                                                    }
                                                }
                                            }
                                            catch (Exception e) {
                                                Log.d(TAG, "run#3: "+ e.getMessage());
                                            }
                                        } else {
                                            // Handshake: only an exact "*" line enables
                                            // forwarding, and every other line before it is
                                            // dropped. delayedAstd() is then called on the
                                            // activity from this reading thread.
                                            if (str.equals("*"))
                                            {
                                                mEnabled = true;
                                                MainActivity.Instance.delayedAstd();
                                            }
                                        }
                                    }
                                } else {
                                    // Keeps at most 1023 bytes with value 32 or more per line.
                                    // Further bytes of an over-long line are dropped until the
                                    // next line break, and control characters other than CR/LF are
                                    // skipped.
                                    if ((mIndex < 1023) && (32 <= b)) {
                                        mCollectBuff[mIndex] = (byte)b;
                                        mIndex++;
                                    }
                                }
                            }
                        }
                    }

                } catch (NullPointerException npExc) {
                    // A NullPointerException here comes from mmInStream being null, either after a
                    // failed constructor or after cancel() has nulled it.
                    bEnabled=false;
                    Log.d(TAG, "run#4: "+ npExc.getMessage());
                    break;
                } catch (IOException e) {
                    // cancel() closing the socket makes a blocked read throw IOException, which
                    // ends the loop here.
                    bEnabled=false;
                    Log.d(TAG, "run#4: "+ e.getMessage());
                    break;
                }
            }


            bEnabled=false;


            // Stops the polling timer whenever the loop ends, not only when cancel() is called.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            Log.d(TAG, "run() finished");
        }

        /* Send raw bytes to the remote device while enabled */
        private void write(byte[] bytes) {

            // Write failures are only logged; the caller sees no error.
            if (bEnabled) {
                try {
                    mmOutStream.write(bytes);
                } catch (IOException e) {
                    Log.d(TAG, "write: "+ e.getMessage());
                }
            }
        }

        /* Shut down the connection */
        public void cancel() {
            // Cleared first so that timer ticks from this point on skip their write.
            bEnabled=false;


            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }


            // Each close is wrapped on its own, so a failure on one still lets the others run. The
            // NullPointerException arm covers a repeated call, since each field is nulled after
            // its close.
            try {
                mmInStream.close();
                mmInStream = null; }
            catch (IOException | NullPointerException e) {
                Log.d(TAG, "cancel#1: "+ e.getMessage());
            }
            try {
                mmOutStream.close();
                mmOutStream = null; }
            catch (IOException | NullPointerException e) {
                Log.d(TAG, "cancel#2: "+ e.getMessage());
            }
            try {
                mmSocket.close();
                mmSocket = null; }
            catch (IOException | NullPointerException e) {
                Log.d(TAG, "cancel#3: "+ e.getMessage());
            }
        }

        private void sensorStartStop(int cmdId) {
            // Send the command selected by cmdId to the connected device
            try {
                // cmdId 0 sends "@P:!" and 1 sends "@T:!", each ended with CRLF; any other value
                // sends nothing. Unlike write(), this does not check bEnabled.
                if (cmdId == 0)
                    mmOutStream.write( ( "@P:!\r\n" ) . getBytes() );
                else if (cmdId == 1)
                    mmOutStream.write( ( "@T:!\r\n" ) . getBytes() );
            }
            catch (IOException e) {
                Log.d(TAG, "St/Sp: "+ e.getMessage());
            }
        }

        public void sensorMessage(String msg) {
            try {
                // Appends CRLF to msg and writes it straight to the stream without checking
                // bEnabled; an IOException is only logged.
                mmOutStream.write( ( msg + "\r\n" ) . getBytes() );
            }
            catch (IOException e) {
                Log.d(TAG, "sensorMessage: "+ e.getMessage());
            }
        }

        public void passForward(Handler hForw) {
            synchronized (MainActivity.getO()) {
                // Redirects forwarded lines to hForw until passBack() restores the primary
                // handler.
                forwardHandler = hForw;
            }
        }

        public void passBack() {
            synchronized (MainActivity.getO()) {
                forwardHandler = primaryHandler;
            }
        }
    }
