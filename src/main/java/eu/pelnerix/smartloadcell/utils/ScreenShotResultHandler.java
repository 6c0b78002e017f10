package eu.pelnerix.smartloadcell.utils;

import android.graphics.Bitmap;

/**
 * Receives a captured screenshot.
 */
public interface ScreenShotResultHandler {
    /**
     * ScreenShotUtils calls this on the main looper, and only after a successful copy.
     */
    void onResult(Bitmap screenshot);
}
