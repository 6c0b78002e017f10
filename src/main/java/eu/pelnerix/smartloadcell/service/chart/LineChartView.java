/*
 * Draws one or more data series as line paths, each held by a ChartAdapterWrapper, plus a flat
 * base line at the vertical center. On a size change, a padding change or reDraw, the content rect
 * is recomputed as the view size minus padding. Each wrapper's ScaleHelper is then rebuilt against
 * that rect, and each path is rebuilt point by point. onDraw only strokes the stored paths.
 */
package eu.pelnerix.smartloadcell.service.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import eu.pelnerix.smartloadcell.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple line chart view.
 */
public class LineChartView extends View {
    public static final float BASE_LINE_WIDTH = 3;
    /**
     * This is the inset given to every wrapper's rebuilt ScaleHelper, so half a stroke stays
     * inside each edge of the content rect.
     */
    public static final float DEFAULT_LINE_WIDTH = 4;

    private final RectF contentRect = new RectF();
    private final List<ChartAdapterWrapper> chartAdapterWrapperList = new ArrayList<>();
    private ChartAdapterWrapper baseLineWrapper;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.LineChartStyle);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.LineChartView);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wrappers added after the last pass keep empty paths until this is called. The content rect
     * is set first because every scale helper is built from it.
     */
    public void reDraw(){
        updateContentRect();
        populatePath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateContentRect();
        populatePath();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        updateContentRect();
        populatePath();
    }

    public void addChartAdapterWrapper(ChartAdapterWrapper chartAdapterWrapper) {
        chartAdapterWrapperList.add(chartAdapterWrapper);
    }

    public void resetChartAdapterWrappers() {
        chartAdapterWrapperList.clear();
    }

    public RectF getContentRect() {
        return contentRect;
    }

    private void updateContentRect() {
        if (getWidth() !=0 || getHeight() !=0){
            System.out.println("asd");
        }
        contentRect.set(
                getPaddingStart(),
                getPaddingTop(),
                getWidth() - getPaddingEnd(),
                getHeight() - getPaddingBottom()
        );
    }

    private void populatePath() {
        // This needs at least one wrapper in the list, since the base line copies the point count
        // of the first one.
        boolean hasBaseLine = initializeBaseLine();

        for (ChartAdapterWrapper adapterWrapper : chartAdapterWrapperList) {
            // For example, with yMax 10, a content rect from top 0 with height 204 and a line
            // width of 4, the usable height is 200 and yScale is 10. A raw y of 10 maps to 2, a y
            // of 0 to 102 and a y of -10 to 202. X maps the data's min..max onto the width the
            // same way. The base line wrapper is also rebuilt here.
            adapterWrapper.resetScaleHelper(contentRect, hasBaseLine);
            Path path = adapterWrapper.getPath();
            path.reset();

            int count = adapterWrapper.getCount();
            for (int i = 0; i < count; i++) {
                float x = adapterWrapper.getX(i);
                float y = adapterWrapper.getY(i);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }

        invalidate();
    }

    /**
     * The base line is an all-zero series with as many points as the first wrapper. It is scaled
     * over -1..1 so it sits at the vertical center of the content rect, and it is drawn in black.
     * It replaces the base line of an earlier pass.
     */
    private boolean initializeBaseLine() {
        ChartAdapterWrapper adapterWrapper = chartAdapterWrapperList.get(0);

        float[] baseValues = new float[adapterWrapper.getCount()];

        LineChartAdapter baseLineChartAdapter = new LineChartAdapter(baseValues);
        ScaleHelper baseScaleHelper = new ScaleHelper(baseLineChartAdapter, contentRect, BASE_LINE_WIDTH, 1F, false);
        ChartAdapterWrapper newChartAdapterWrapper = new ChartAdapterWrapper(baseLineChartAdapter, baseScaleHelper, 1F, getResources().getColor(R.color.Black), BASE_LINE_WIDTH);
        // Removing the previous base line keeps only one in the list. The new one is appended
        // last, so the first entry stays a data series and onDraw paints the base line over the
        // others.
        chartAdapterWrapperList.remove(baseLineWrapper);
        chartAdapterWrapperList.add(newChartAdapterWrapper);
        baseLineWrapper = newChartAdapterWrapper;
        baseLineChartAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (ChartAdapterWrapper chartAdapterWrapper : chartAdapterWrapperList) {
            canvas.drawPath(chartAdapterWrapper.getPath(), chartAdapterWrapper.getPaint());
        }
    }
}
