/*
 * Shows a label and a prior-study combo box side by side in one panel, with the combo's cells
 * drawn by PriorCellRenderer. The combo model is created once and kept. The combo box itself is
 * rebuilt whenever the scale factor changes, so the list's contents survive a rescale. Callers
 * fill the list through getModel and place getPanel in their layout.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.lib.guiutilities.resolutionmanager.ResolutionManager;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Responsible for displaying a combo box to select a prior study. The panel
 * keeps a color reference, so that the cells in the combo box are painted
 * with the color of the corresponding prior study.
 */
public class PriorComboBoxPanel {

    /**
     * Replaced on each rebuild, so other methods always act on the latest instance.
     */
    private JComboBox combo;
    /**
     * Shared by every combo that rebuild creates.
     */
    private final DefaultComboBoxModel comboModel;
    private final JLabel label;
    private final JComponent panel;
    private final OrderStatusProvider colorPolicy;
    private final ComboBoxCallback listener;
    private final ActionListener actionListener;
    private ScaleFactor scaleFactor;

    public PriorComboBoxPanel(final ActionListener actionListener,
                              final ComboBoxCallback listener, final OrderStatusProvider colorPolicy, final ScaleFactor scaleFactor) {
        this.actionListener = actionListener;
        this.listener = listener;
        this.colorPolicy = colorPolicy;
        this.scaleFactor = scaleFactor;
        comboModel = new DefaultComboBoxModel<PriorItem>();
        label = new JLabel();
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setVerticalTextPosition(SwingConstants.CENTER);
        panel = new JPanel(new BorderLayout());
        rebuild(actionListener, listener, colorPolicy, scaleFactor);
    }

    public void setScaleFactor(final ScaleFactor scaleFactor) {
        if (this.scaleFactor.equals(scaleFactor)) {
            // no need to rebuild contents if scale factor has not changed
            return;
        }
        this.scaleFactor = scaleFactor;
        rebuild(actionListener, listener, colorPolicy, this.scaleFactor);
    }

    private void rebuild(final ActionListener actionListener, final ComboBoxCallback listener,
            final OrderStatusProvider colorPolicy, final ScaleFactor scaleFactor) {
        // Detaches the old combo from the action listener and the shared model before a new one is
        // made, so it stops reacting and no longer holds the model.
        if (combo != null) {
            combo.removeActionListener(actionListener);
            combo.setModel(new DefaultComboBoxModel<PriorItem>());
        }
        combo = ComboBoxFactory.createComboBox(actionListener, listener, comboModel, new PriorCellRenderer(colorPolicy, scaleFactor), scaleFactor);
        // Removing the old children first leaves exactly the label and the new combo in the panel.
        panel.removeAll();
        // A scaled gap on the label's right separates it from the combo.
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, scaleFactor.scale(3)));
        ResolutionManager.setFontAndIconSize(label, scaleFactor);
        panel.add(label, BorderLayout.WEST);
        panel.add(combo, BorderLayout.CENTER);
    }

    public JComponent getPanel() {
        return panel;
    }

    public DefaultComboBoxModel getModel() {
        return comboModel;
    }

    public void setLabelText(final String text) {
        label.setText(text);
    }

    public void setControlEnabled(final boolean enabled) {
        // The label text color follows the theme's enabled or disabled control color, together
        // with the combo's state.
        label.setForeground(ThemeUtils.getControlTextColor(enabled));
        combo.setEnabled(enabled);
    }

}
