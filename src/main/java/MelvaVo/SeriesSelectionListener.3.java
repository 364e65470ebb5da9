/*
 * On every selection event, including adjusting ones, has SeriesTableView refresh the owner's
 * buttons.
 */
package MelvaVo;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Updates the owner's buttons whenever the selection changes.
 */
public class SeriesSelectionListener implements ListSelectionListener {

    public SeriesSelectionListener(SeriesTableView owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        SeriesTableView.updateButtons(owner);
    }

    private final SeriesTableView owner;

}
