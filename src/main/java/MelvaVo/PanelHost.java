/*
 * Lets a host expose its panel and enable or disable its controls, optionally limited to the
 * toolbar.
 */
package MelvaVo;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface PanelHost {

    /**
     * Ignores enable requests and returns a new empty JPanel on each call.
     */
    PanelHost EMPTY = new PanelHost() {

        @Override
        public void setControlsEnabled(final boolean enabled, final boolean toolBarOnly) {
        }

        @Override
        public JComponent getPanel() {
            return new JPanel();
        }
    };

    JComponent getPanel();

    void setControlsEnabled(boolean enabled, boolean toolBarOnly);
}
