package GuiUtilities.Table;

/**
 * A component holding tables whose selections others may listen to.
 */
public interface TableContainer
{
    /** Adds a listener made by the factory to the selection of each table. */
    void registerSelectionListeners(ListSelectionListenerFactory listenerFactory);
}
