/*
 * Dispatches messages posted to a background HandlerThread's looper. Text replies from the cell
 * are classified by prefix and handed to the matching processor method. Binary measurement
 * payloads are split into 16-bit samples, which are stored one at a time. The activity and cell
 * settings are held here and are also pushed into the owned measurement processor whenever they
 * are replaced. tearDown releases that processor and must come last, since later measurement
 * messages or setters would use the cleared field.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import eu.pelnerix.smartloadcell.activities.MainActivity;
import eu.pelnerix.smartloadcell.modemanager.MeasurementDataProcessorService;
import eu.pelnerix.smartloadcell.utils.CellSettings;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class BLEMessageHandler extends Handler {

    private final BLEMessagePrefixService messagePrefixService;
    private final BLEMessageProcessorService messageProcessorService;
    private MeasurementDataProcessorService measurementProcessor;
    private Activity activity;
    private CellSettings cellSetting;

    /**
     * handleMessage runs on the given thread's looper, not on the thread that posts the message.
     */
    public BLEMessageHandler(Activity activity, CellSettings cellSetting, HandlerThread handlerThread) {
        super(handlerThread.getLooper());
        this.activity = activity;
        this.cellSetting = cellSetting;
        messagePrefixService = BLEMessagePrefixService.getInstance();
        messageProcessorService = BLEMessageProcessorService.getInstance();
        measurementProcessor = new MeasurementDataProcessorService(new WeakReference<>(activity), cellSetting);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message types other than the two handled below are ignored.
        switch (msg.what) {
            // text message from the cell
            case MainActivity.MESSAGE_READ:
                String readMessage = (String) msg.obj;
                // Any message whose prefix matches none of the known sets, or that has no colon,
                // falls to the default util branch.
                switch (messagePrefixService.getMessageCategory(readMessage)) {
                    case BATTERY:
                        messageProcessorService.processBatteryMessage(readMessage, activity);
                        break;
                    case FACTORY:
                        messageProcessorService.processFactoryMessage(readMessage, activity, cellSetting);
                        break;
                    case SETTINGS:
                        messageProcessorService.processSettingsMessage(readMessage, activity, cellSetting);
                        break;
                    case CALIBRATION:
                        messageProcessorService.processCalibrationData(readMessage, activity, cellSetting);
                        break;
                    default:
                        messageProcessorService.processUtilMessages(readMessage, activity, cellSetting);
                        break;
                }
                Log.i("BLEMessageHandler", "Cell reading received: " + readMessage);
                break;
            // binary measurement data, read as a sequence of shorts
            case MainActivity.MEASUREMENT_MESSAGE_READ:

                // ByteBuffer reads big-endian by default, so the bytes 0x01 0x02 0x03 give one
                // sample, 258, and the odd trailing byte is dropped.
                ByteBuffer buffer = ByteBuffer.wrap((byte[]) msg.obj);
                while (buffer.remaining() >= 2) {
                    short sample = buffer.getShort();
                    measurementProcessor.storeMeasurementData(sample, msg.arg1 != 1);
                }
                break;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the measurement processor pointing at the same activity as this handler.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        measurementProcessor.setProcessor(activity);
    }

    public void setCellSetting(CellSettings cellSetting) {
        this.cellSetting = cellSetting;
        measurementProcessor.setCellSettings(this.cellSetting);
    }

    public void tearDown(){
        measurementProcessor.tearDown();
        measurementProcessor = null;
    }
}
