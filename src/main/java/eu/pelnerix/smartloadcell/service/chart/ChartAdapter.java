package eu.pelnerix.smartloadcell.service.chart;

import android.graphics.RectF;

/**
 * The adapter for {@link LineChartView}.
 */
public abstract class ChartAdapter {
    /**
     * Returns the number of data.
     */
    public abstract int getCount();

    /**
     * Returns the data at specified position.
     * @param position the position of the data
     */
    public abstract Object getItem(int position);

    /**
     * Returns <code>true</code> if it has the base line. Default is <code>false</code>.
     */
    protected boolean hasBaseLine() {
        return false;
    }

    /**
     * Returns the raw x value at specified position.
     * @param position the position of the data
     */
    public abstract float getX(int position);

    /**
     * Returns the raw y value at specified position.
     * @param position the position of the data
     */
    public abstract float getY(int position);

    /**
     * Returns the bound of raw data.
     */
    public RectF getDataBounds() {
        // Minimums start at MAX_VALUE and maximums at -MAX_VALUE, so the first point sets both.
        // With no data the result stays inverted: left MAX_VALUE, right -MAX_VALUE.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        int count = getCount();

        boolean hasBaseLine = hasBaseLine();
        for (int i = 0; i < count; i++) {
            // Min/max X
            float xValue = getX(i);
            minX = Math.min(minX, xValue);
            maxX = Math.max(maxX, xValue);

            // Min/max Y
            float yValue = getY(i);
            minY = Math.min(minY, yValue);
            maxY = Math.max(maxY, yValue);
        }

        // The rect is in raw data space: top holds the smallest y and bottom the largest.
        return createRectF(minX, minY, maxX, maxY);
    }

    /**
     * Hook for subclasses that build the bounds rect differently.
     */
    protected RectF createRectF(float left, float top, float right, float bottom) {
        return new RectF(left, top, right, bottom);
    }
}
