package eu.pelnerix.smartloadcell.viewholder;

public class FactoryProvider {
    /**
     * This method return for HISTORY_ITEM_VIEW_HOLDER_FACTORY HistoryItemViewHolderFactory.
     * In other cases method will return null.
     * @param factory enum type
     * @return AbstractFactory
     */
    public static AbstractFactory<?> getFactory(AbstractFactories factory) {
        // A null argument also falls through to null, so callers must check the result.
        if (AbstractFactories.HISTORY_ITEM_VIEW_HOLDER_FACTORY == factory) {
            return new HistoryItemViewHolderFactory();
        }
        return null;
    }
}
