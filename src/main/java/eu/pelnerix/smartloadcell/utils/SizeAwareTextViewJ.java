package eu.pelnerix.smartloadcell.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * An auto-sizing TextView that tells its listener when its text size changes, so several views can
 * be kept at one size.
 */
public class SizeAwareTextViewJ extends AppCompatTextView {

    public interface OnTextSizeChangedListener {
        void onTextSizeChanged(SizeAwareTextViewJ view, float textSize);
    }

    private OnTextSizeChangedListener onTextSizeChangedListener;
    private float lastTextSize;

    public SizeAwareTextViewJ(Context context) {
        super(context);
    }

    public SizeAwareTextViewJ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeAwareTextViewJ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTextSizeChangedListener(OnTextSizeChangedListener listener) {
        onTextSizeChangedListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Auto-size picks the new size during layout.
        super.onLayout(changed, left, top, right, bottom);
        checkTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new auto-size configuration resizes the text without a new layout, only a redraw.
        checkTextSize();
        super.onDraw(canvas);
    }

    /**
     * Tells the listener once per change, in pixels.
     */
    private void checkTextSize() {
        float textSize = getTextSize();
        if (textSize != lastTextSize) {
            lastTextSize = textSize;
            if (onTextSizeChangedListener != null) {
                onTextSizeChangedListener.onTextSizeChanged(this, textSize);
            }
        }
    }
}
