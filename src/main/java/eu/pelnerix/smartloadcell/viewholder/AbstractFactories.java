package eu.pelnerix.smartloadcell.viewholder;

/**
 * Contains history items view holder factories.
 */
public enum AbstractFactories {
    /**
     * The key passed to FactoryProvider.getFactory, which handles only this constant.
     */
    HISTORY_ITEM_VIEW_HOLDER_FACTORY
}
