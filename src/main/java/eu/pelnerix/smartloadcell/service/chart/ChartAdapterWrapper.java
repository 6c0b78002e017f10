package eu.pelnerix.smartloadcell.service.chart;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * The adapter wrapper class which holds the {@link ChartAdapter} and its related data.
 */
public class ChartAdapterWrapper {
    private final ChartAdapter adapter;
    private ScaleHelper scaleHelper;
    /**
     * Symmetric y limit: the scale helper maps -yMax..yMax onto the content height. A new value
     * takes effect only at the next resetScaleHelper.
     */
    private float yMax = 0.0F;
    /**
     * The wrapper owns its path and paint. The view rebuilds the path in place and strokes it with
     * this paint.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint();

    public ChartAdapterWrapper(ChartAdapter adapter, ScaleHelper scaleHelper, float yMax, int lineColor, float strokeWidth) {
        this.adapter = adapter;
        this.scaleHelper = scaleHelper;
        this.yMax = yMax;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Returns the scaled x value at specified position.
     * @param position the position of the data
     */
    public float getX(int position) {
        // Screen coordinate, valid only once the scale helper was built for the current content
        // rect.
        return scaleHelper.getX(adapter.getX(position));
    }

    /**
     * Returns the scaled y value at specified position.
     * @param position the position of the data
     */
    public float getY(int position) {
        return scaleHelper.getY(adapter.getY(position));
    }

    /**
     * Returns the number of data.
     */
    public int getCount() {
        return adapter.getCount();
    }

    /**
     * Returns <code>true</code> if it has the base line. Default is <code>false</code>.
     */
    public boolean hasBaseLine() {
        return adapter.hasBaseLine();
    }

    /**
     * Returns the adapter.
     */
    public ChartAdapter getAdapter() {
        return adapter;
    }

    /**
     * Gets the {@link ScaleHelper}.
     */
    public ScaleHelper getScaleHelper() {
        return scaleHelper;
    }

    /**
     * Resets the {@link ScaleHelper}.
     * @param contentRect the rect value of the {@link LineChartView}
     * @param hasBaseLine if has or not the base line
     */
    public void resetScaleHelper(RectF contentRect, boolean hasBaseLine) {
        // Replaced rather than updated because ScaleHelper's fields are final. This must run after
        // every content rect change.
        scaleHelper = new ScaleHelper(adapter, contentRect, LineChartView.DEFAULT_LINE_WIDTH, yMax, hasBaseLine);
    }

    /**
     * Returns the path to be rendered.
     */
    public Path getPath() {
        return path;
    }

    /**
     * Returns the paint which paints the specified path.
     */
    public Paint getPaint() {
        return paint;
    }

    public float getYMax() {
        return yMax;
    }

    public void setYMax(float yMax) {
        this.yMax = yMax;
    }
}
