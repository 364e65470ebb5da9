/*
 * Reacts to a scale change by queuing a ScrollBarUpdateTask for this updater and the new scale
 * factor on the Swing event thread. The component passed in is not used. The updater id is the
 * ScrollBarHost class.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManagerComponentUpdater;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class ScrollBarScaleUpdater implements ResolutionManagerComponentUpdater {
    public final JScrollBar scrollBar;
    public final ScrollBarHost owner;

    public ScrollBarScaleUpdater(ScrollBarHost owner, JScrollBar scrollBar) {
        this.owner = owner;
        this.scrollBar = scrollBar;
    }

    @Override
    public void updateComponent(JComponent component, ScaleFactor scaleFactor) {
        SwingUtilities.invokeLater(new ScrollBarUpdateTask(this, scaleFactor));
    }

    @Override
    public Object getUpdaterId() {
        return ScrollBarHost.class;
    }
}
