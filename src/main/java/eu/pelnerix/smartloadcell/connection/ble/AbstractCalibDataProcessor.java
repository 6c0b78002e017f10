/*
 * Adds two integer accumulators and a sample counter to the data processor base; resetAvgs() sets
 * all three back to zero.
 */
package eu.pelnerix.smartloadcell.connection.ble;

import eu.pelnerix.smartloadcell.utils.CellSettings;

public abstract class AbstractCalibDataProcessor extends AbstractDataProcessor {
    protected int iAvg1 = 0;
    protected int iAvg2 = 0;
    protected int avgCnt = 0;

    public AbstractCalibDataProcessor(CellSettings cellSettings) {
        super(cellSettings);
    }

    protected void resetAvgs() {
        iAvg1 = 0;
        iAvg2 = 0;
        avgCnt = 0;
    }
}
