/*
 * Opens an RFCOMM connection to one Bluetooth device on a background thread. The constructor
 * creates the socket; run() then connects it. On success, run() passes the socket, both handlers
 * and the sample step to a new ConnectedThread. On failure, it closes the socket and asks
 * MainActivity.Instance to refresh the connection state. cancel() closes the socket from another
 * thread to abort a pending connect.
 */
package eu.pelnerix.smartloadcell.connection;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.io.IOException;
import java.util.UUID;

public class ConnectThread extends Thread {
    private BluetoothSocket mSocket;
    private final BluetoothAdapter mAdapter;
    private final Handler mPrimaryHandler, mForwardHandler;
    private final int mSampleStep;

    /**
     * Only creates the socket; no connection is attempted until start() runs run().
     */
    public ConnectThread(BluetoothDevice device, BluetoothAdapter btAdapter, UUID uuid, Handler primaryHandler, Handler forwardHandler, int  sampleStep) {
        BluetoothSocket tmpSock = null;
        mAdapter = btAdapter;
        mPrimaryHandler = primaryHandler;
        mForwardHandler = forwardHandler;
        mSampleStep = sampleStep;

        try {
            // Cleared first, before the permission check, so it is null even when no socket gets
            // created.
            MainActivity.Instance.ctTh = null;
            // The connect permission is checked only on Android S and later; older versions skip
            // the check.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || (ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                // Bonded devices get a secure socket; others get an insecure one.
                if (btAdapter.getBondedDevices().contains(device)) {
                    tmpSock = device.createRfcommSocketToServiceRecord(uuid);
                } else {
                    tmpSock = device.createInsecureRfcommSocketToServiceRecord(uuid);
                }
            }
        } catch (IOException e) {
            Log.d("ConnectThread", "ctor: " + e.getMessage());
        }

        // Stays null when permission is missing or socket creation threw; run() and cancel() both
        // allow for that.
        mSocket = tmpSock;
    }

    public void run() {
        // The permission is rechecked here because it can be revoked between construction and
        // start().
        if (mSocket == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (ActivityCompat.checkSelfPermission(MainActivity.Instance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // Discovery is cancelled before connecting, since an ongoing scan slows the connection.
        mAdapter.cancelDiscovery();

        try {
            // Blocks until the connection succeeds, fails, or cancel() closes the socket.
            mSocket.connect();
        } catch (IOException e) {
            try {
                mSocket.close();
            } catch (IOException closeException) {
                Log.d("ConnectThread", "run: " + closeException.getMessage());
            }
            // Called after a failed connect so the UI can reflect the lost connection.
            MainActivity.Instance.updateConnectionState();

            return;
        }

        // The connected socket now belongs to ConnectedThread; this thread ends after starting it.
        ConnectedThread connectedThread = new ConnectedThread(mSocket, mPrimaryHandler, mForwardHandler, mSampleStep);
        connectedThread.start();
    }

    public void cancel() {
        try {
            mSocket.close();
        } catch (IOException | NullPointerException e) {
            Log.d("ConnectThread", "cancel: " + e.getMessage());
        }
    }
}
