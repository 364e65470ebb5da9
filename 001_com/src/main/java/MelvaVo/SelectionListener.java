package MelvaVo;

/**
 * A row chosen in the filter control. MultiTablePanel relays it as an add.
 */
public interface SelectionListener {
    void onSelect(RosterItem rowData);
}
