package eu.pelnerix.smartloadcell.viewholder;

import eu.pelnerix.smartloadcell.model.MeasurementType;

/**
 * Base interface for factories that create objects based on measurement type.
 *
 * @param <T> class
 */
public interface AbstractFactory<T> {
    /**
     * May return null for types an implementation does not handle, as HistoryItemViewHolderFactory
     * does.
     */
    T create(MeasurementType type);
}
