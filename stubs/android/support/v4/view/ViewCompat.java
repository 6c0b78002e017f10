// Stand-in for android.support.v4.view.ViewCompat (com.android.support is not served by the
// registry): the one member GraphView 4.2.2 calls, done through View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
