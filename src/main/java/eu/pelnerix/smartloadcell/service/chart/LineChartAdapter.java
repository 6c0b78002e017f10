package eu.pelnerix.smartloadcell.service.chart;

/**
 * The {@link ChartAdapter} over an array of values: x is the index and y the value at it.
 */
public class LineChartAdapter extends ChartAdapter {
    private final float[] values;

    public LineChartAdapter(float[] values) {
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return values[position];
    }

    @Override
    public float getX(int position) {
        return position;
    }

    @Override
    public float getY(int position) {
        return values[position];
    }

    /**
     * The values are read straight from the array, so there is nothing to reload. The view picks
     * changes up at its next reDraw.
     */
    public void notifyDataSetChanged() {
    }
}
