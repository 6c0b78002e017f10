package eu.pelnerix.smartloadcell.service.chart;

import android.graphics.RectF;

import eu.pelnerix.smartloadcell.activities.MainActivity;

/**
 * A helper class when drawing the view through {@link ChartAdapter}.
 */
public class ScaleHelper {
    private final float xScale;
    private final float yScale;
    private final float xTranslation;
    private final float yTranslation;
    private final float width;
    private final float height;
    private final int size;

    /**
     * Constructs a ScaleHelper class.
     * @param adapter the chart adapter
     * @param rect    the rect represents the bounds to draw
     */
    public ScaleHelper(ChartAdapter adapter, RectF rect, float lineWidth, float yLimit,boolean isBaseLine) {
        // Without an adapter, the point count comes from MainActivity.viewportWidth and the rect
        // itself serves as the x bounds.
        RectF bounds;
        // Gets the raw data bounds
        if (adapter == null) {
            size = MainActivity.viewportWidth;
            bounds = rect;
        } else {
            size = adapter.getCount();
            bounds = adapter.getDataBounds();
        }

        float startingX = rect.left;
        float startingY = rect.top;
        // The line width is removed so that strokes on the edges stay inside the rect. Half of it
        // is added back in each translation.
        width = rect.width() - lineWidth;
        height = rect.height() - lineWidth;

        // Handles only one piece of data or if the data is constant
        bounds.inset(
                bounds.width() == 0 ? -1 : 0,
                bounds.height() == 0 ? -1 : 0
        );

        float minValX = bounds.left;
        float maxValX = bounds.right;
        // The y range ignores the data bounds and is fixed at -yLimit..yLimit, so yLimit must be
        // non-zero.
        float minValY = yLimit*-1;
        float maxValY = yLimit;

        // Calculates the scale
        xScale = width / (maxValX - minValX);
        xTranslation = startingX - xScale * minValX + lineWidth / 2f;

        yScale = height / (maxValY - minValY);
        yTranslation = startingY + minValY * yScale + lineWidth / 2f;
    }

    /**
     * Returns the scaled x value.
     * @param value the raw value
     */
    public float getX(float value) {
        return xScale * value + xTranslation;
    }

    /**
     * Returns the scaled Y value.
     * @param value the raw value
     */
    public float getY(float value) {
        // The value is flipped because screen y grows downward. Example: top 0, height 204,
        // lineWidth 4, yLimit 1 gives height 200, yScale 100, yTranslation -98. Then 1 maps to 2,
        // 0 to 102 and -1 to 202.
        return height - yScale * value + yTranslation;
    }
}
