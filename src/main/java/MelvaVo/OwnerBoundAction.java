/*
 * Performs nothing when triggered and only records, in a public final field, the SeparatorToolItem
 * it belongs to.
 */
package MelvaVo;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OwnerBoundAction extends AbstractAction {

    public final SeparatorToolItem owner;

    public OwnerBoundAction(final SeparatorToolItem owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // no-op
    }
}
