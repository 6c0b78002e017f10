/*
 * Moves raw two-channel samples from producers to a data processor on a dedicated background
 * HandlerThread. storeMeasurementData fills one lock-free queue per channel, and a self-reposting
 * runnable hands both queues to the processor about every 10 ms. activityLock serializes each
 * processing pass against swapping the processor or settings, and processingShouldStop ends the
 * repost loop. startProcessing must run on a settings object whose channel count is set, and
 * tearDown ends the thread for good.
 */
package eu.pelnerix.smartloadcell.modemanager;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import eu.pelnerix.smartloadcell.connection.ble.AbstractDataProcessor;
import eu.pelnerix.smartloadcell.connection.ble.DataProcessorFactory;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MeasurementDataProcessorService {
    // Thread safe queues
    private final ConcurrentLinkedQueue<Short> queueCh1 = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Short> queueCh2 = new ConcurrentLinkedQueue<>();

    // Configuration constants
    private static final int PROCESSING_INTERVAL = 10;
    /**
     * With the 100 ms retry delay, this allows about one second for the channel count to be filled
     * in before processing starts anyway.
     */
    private static int MAX_RETRIES = 10;

    // State management
    private volatile boolean processingShouldStop = false;
    /**
     * Held during every processing pass, so setProcessor and setCellSettings never swap objects
     * while processData is using them.
     */
    private final Object activityLock = new Object();

    private AbstractDataProcessor dataProcessor;
    private CellSettings cellSettings;

    private final HandlerThread handlerThread;
    private final Handler mHandler;
    private final Runnable currentRunnable;
    /**
     * Counts start retries while the channel count is still 0, and is reset once processing
     * starts.
     */
    private int retryCount = 0;

    public MeasurementDataProcessorService(WeakReference<Activity> activityRef, CellSettings cs) {

        // Initialize the data processor
        this.dataProcessor = DataProcessorFactory.createDataProcessor(activityRef, cs);
        this.cellSettings = cs;

        // Initialize background processing
        this.handlerThread = new HandlerThread("MeasurementProcessorThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.handlerThread.start();
        this.mHandler = new Handler(handlerThread.getLooper());
        // processorRunnable is a field initializer, so it is already built when the constructor
        // body runs and this copy is never null.
        this.currentRunnable = this.processorRunnable;

        // Start processing immediately
        startProcessing();
    }

    private final Runnable processorRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                synchronized (activityLock) {
                    // The stop flag is passed by value, so the processor sees its state at the
                    // moment the pass began.
                    dataProcessor.processData(queueCh1, queueCh2, processingShouldStop);
                }
            } finally {
                // Under the lock, and replacing a pass posted by a restart in the meantime, so
                // only one loop runs.
                synchronized (activityLock) {
                    mHandler.removeCallbacks(processorRunnable);
                    if (!processingShouldStop) {
                        mHandler.postDelayed(processorRunnable, PROCESSING_INTERVAL);
                    }
                }
            }

        }

    };

    /**
     * bCh selects the queue: true goes to channel 2, false to channel 1.
     */
    public void storeMeasurementData(short dataCh, boolean bCh) {
        if (bCh) {
            queueCh2.add(dataCh);
        } else {
            queueCh1.add(dataCh);
        }
    }

    public void startProcessing() {

        // Once MAX_RETRIES is reached, processing starts even though the channel count is still 0.
        if (cellSettings.numberOfChannels == 0 && retryCount < MAX_RETRIES) {
            mHandler.postDelayed(
                    () -> {
                        retryCount++;
                        startProcessing();
                    },
                    100);
            return;
        }

        retryCount = 0;
        processingShouldStop = false;
        // Posts rather than runs, so the first pass happens on the handler thread, never on the
        // caller's thread.
        mHandler.post(currentRunnable);
    }

    public void stopProcessing() {
        processingShouldStop = true;
        // A pass already running finishes, but the flag it checks in finally stops it reposting.
        // Pending passes and start retries are removed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Holding the lock across stop, replace and start means a running pass finishes with the old
     * processor before the new one is created.
     */
    public void setProcessor(Activity activity) {
        synchronized (activityLock) {
            // Stop current processing
            stopProcessing();

            // Create new processor
            this.dataProcessor =
                    DataProcessorFactory.createDataProcessor(new WeakReference<>(activity), this.cellSettings);

            // Restart processing
            startProcessing();
        }
    }

    public void setCellSettings(CellSettings cs) {
        synchronized (activityLock) {
            this.cellSettings = cs;
        }
    }

    /**
     * Drops buffered samples without stopping the loop; the next pass sees empty queues.
     */
    public void clearQueues() {
        queueCh1.clear();
        queueCh2.clear();
    }

    /**
     * Stops first so no pass reposts itself, then lets the looper finish and exit.
     */
    public void tearDown() {
        stopProcessing();
        handlerThread.quitSafely();
    }
}
