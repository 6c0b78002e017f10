/*
 * Captures the on-screen pixels of a view into a bitmap with PixelCopy and passes the bitmap to a
 * callback run on the main looper. A single lazily created instance is shared through getInstance.
 */
package eu.pelnerix.smartloadcell.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

public class ScreenShotUtils {
    private static ScreenShotUtils INSTANCE;

    private ScreenShotUtils() {}

    public static ScreenShotUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ScreenShotUtils();
        }
        return INSTANCE;
    }

    public void getBitmapFromView(View view, Activity activity, ScreenShotResultHandler cb) {
        // The bitmap matches the view's size; a view that has not been laid out has zero size,
        // which createBitmap rejects with an exception.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // PixelCopy reads from the window, so the rectangle is placed in window coordinates, not
        // view-local ones.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

        PixelCopy.request(activity.getWindow(), rect, bitmap, copyResult -> {
            // On any result other than SUCCESS the callback is never invoked.
            if (copyResult == PixelCopy.SUCCESS) {
                cb.onResult(bitmap);
            }
        }, new Handler(Looper.getMainLooper()));
    }
}
