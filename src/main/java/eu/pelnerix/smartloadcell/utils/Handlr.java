/*
 * Processes Android messages for the main activity, acting only on MESSAGE_READ, for which it
 * takes the next line from MainActivity.q2 while holding the lock object returned by
 * MainActivity.getO2(). The activity and context are held through weak references, so a pending
 * message does not keep them alive, and once the activity is collected messages are ignored. Any
 * exception inside the read handling is only logged under the tag "mHandler". A separate queue is
 * handed to package code through passQueue.
 */
package eu.pelnerix.smartloadcell.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

public class Handlr extends Handler {

    private boolean cell_type_mismatch;

    private final WeakReference<MainActivity> mActivity;
    private WeakReference<Context> mContext;

    private CellSettings _tmpSettings;
    private Queue<String> messageQueue = new LinkedList();

    private int _tag;
    private int avgCnt;
    private int iAvg;
    /**
     * Handlr constructor
     *
     * @param activity
     * @param context
     */
    public Handlr(MainActivity activity, Context context) {

        mActivity = new WeakReference<>(activity);
        mContext = new WeakReference<>(context);
        _tmpSettings = new CellSettings();

    }

    @Override
    public synchronized void handleMessage(Message msg) {

        MainActivity activity = mActivity.get();
        Context context = mContext.get();
        if (activity != null) {

            if (msg.what == MainActivity.MESSAGE_READ) {

                try {

                    // Serializes access to q2 with any other code that locks the same object from
                    // getO2().
                    synchronized (MainActivity.getO2()) {

                        String queuedLine;
                        String qs = (String) msg.obj;

                        try {
                            // A failing poll is logged and treated like an empty queue.
                            queuedLine = MainActivity.q2.poll();
                        } catch (Exception ex) {
                            Log.d("mHandler", ex.toString());
                            queuedLine = null;
                        }

                        // Only inspects the message; nothing is consumed here
                        if (queuedLine != null) {

                            if (qs.startsWith("@")) {

                                if (4 < qs.length()) {
                                    qs.substring(4);
                                }

                                qs.startsWith("@!");
                            }

                            qs.startsWith("@");
                        }
                    }
                } catch (Exception exx) {
                    Log.d("mHandler", exx.toString());
                }
            }
        }
    }

    /**
     * Returns the live queue itself, so callers and this handler share one instance.
     */
    Queue<String> passQueue() {

        return this.messageQueue;
    }

}
