package MelvaVo;

/**
 * A row chosen in the filter control. MultiTablePanel relays it as an add. The other callbacks
 * receive the newly selected object, the label of the selected host, or a changed item.
 */
public interface SelectionListener {
    default void onSelect(RosterContact rowData) {
    }

    default void onSelected(Object selection) {
    }

   /**
    * Receives the label of the host that was selected.
    */
   default void onHostSelected(FilteredSeriesList host) {
   }

    /**
     * item may be null. isTool is true only for changes made by addTool.
     */
    default void onSelectionChanged(Measurement item, boolean isTool) {
    }
}
