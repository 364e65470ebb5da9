/*
 * Couples a combo box of every PriorRelevancyOption with a Set as Default action, while the stored
 * default lives behind PriorRelevencyOptionProvider. Each combo selection notifies the optional
 * change listener and enables the action only while the selection differs from the stored default.
 * The renderer marks the stored default with a check icon. Pressing the action saves the selection
 * through the provider, repaints the combo to move the check and disables itself.
 * computeOrderRelevancy passes either the stored default or the current selection to
 * PriorRelevancyStrategyUtilities.
 */
package com.syrobex.rwl.relevancy;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.todo.previewpanel.LinkedOrderPredicate;
import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * A common class to hold the combo box and the set-as-default button and expose only the necessary information to the outside classes.
 *
 */
public class PriorRelevancyController {

    private static final ImageIcon CHECK_ICON = GuiCache.loadImage("check.png");
    /**
     * Blank 16 by 16 icon, set on rows other than the default in place of the check mark.
     */
    private static final Icon NULL_ICON = createEmptyIcon();

    private final PriorRelevencyOptionProvider mPriorRelevencyOptionProvider;
    /**
     * May be null; the combo listener checks before calling it.
     */
    private final PriorRelevancyChangeListener mRelevancyChangeListener;
    private final JComboBox mRelevancyOptionsComboBox;
    private final Action mSetAsDefaultAction;

    public PriorRelevancyController(final PriorRelevencyOptionProvider priorRelevencyOptionProvider,
            final PriorRelevancyChangeListener relevancyChangeListener) {
        mPriorRelevencyOptionProvider = priorRelevencyOptionProvider;
        mRelevancyChangeListener = relevancyChangeListener;
        // The action must exist before the combo, because the renderer and the combo listener both
        // use it.
        mSetAsDefaultAction = createSetAsDefaultAction();
        mRelevancyOptionsComboBox = createRelevancyOptionComboBox();
        mRelevancyOptionsComboBox.addActionListener(createComboBoxActionListener());
        // JComboBox.setSelectedItem notifies action listeners even when the item is unchanged, so
        // attaching the listener first makes construction set the action's state and call the
        // change listener once.
        mRelevancyOptionsComboBox.setSelectedItem(mPriorRelevencyOptionProvider.getPriorRelevancyOption());
    }

    /**
     * Disabling also hides the check icons and tooltips, because the renderer skips them for a
     * disabled combo.
     */
    public void setEnabled(final boolean isEnable) {
        mRelevancyOptionsComboBox.setEnabled(isEnable);
        mSetAsDefaultAction.setEnabled(isEnable);
    }

    /**
     * With useDefaultOption, the combo's current selection is ignored in favor of the stored
     * default.
     */
    public Map computeOrderRelevancy(final List orderList, final WorklistOrder baseOrder, final boolean useDefaultOption,
            final LinkedOrderPredicate linkedOrdersPredicate) {
        return PriorRelevancyStrategyUtilities.computeOrderRelevancy(orderList, baseOrder,
                useDefaultOption ? mPriorRelevencyOptionProvider.getPriorRelevancyOption() : (PriorRelevancyOption)mRelevancyOptionsComboBox
                        .getSelectedItem(), linkedOrdersPredicate);
    }

    /**
     * Each call builds a new panel around the same combo box and a new button on the shared
     * action. An AWT component has one parent, so a later call moves the combo out of an earlier
     * panel. Columns 0 to 2 hold label, combo and button, with horizontal weights 0.2, 0.2 and 0.1
     * and a 5-pixel gap before the button.
     */
    public JComponent getComponent() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);

        final GridBagBuilder gbc = new GridBagBuilder();
        // Auto relevancy label
        panel.add(new JLabel("Auto-Relevancy: "),
                gbc.setLocation(0, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 0.2, 0.0)
                        .getConstraints());
        // Auto relevancy combo
        panel.add(mRelevancyOptionsComboBox,
                gbc.setLocation(1, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 0.2, 0.0)
                        .getConstraints());
        // Set as default button
        panel.add(new JButton(mSetAsDefaultAction),
                gbc.setLocation(2, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL, 0.1, 0.0)
                        .setInsets(0, 5, 0, 0).getConstraints());

        return panel;
    }

    /**
     * Reads the provider's stored default, not any combo selection, so it needs no controller
     * instance.
     */
    public static String buildRelevancyStatus(final PriorRelevencyOptionProvider priorRelevencyOptionProvider) {
        return "Auto-Relevancy: " + priorRelevencyOptionProvider.getPriorRelevancyOption().getLabel();
    }

    private ActionListener createComboBoxActionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent event) {
                final PriorRelevancyOption selectedRelevancyOption = (PriorRelevancyOption)mRelevancyOptionsComboBox.getSelectedItem();
                final PriorRelevancyOption defaultRelevancyOption = mPriorRelevencyOptionProvider.getPriorRelevancyOption();
                // Identity comparison is enough, since options are enum constants.
                mSetAsDefaultAction.setEnabled(selectedRelevancyOption != defaultRelevancyOption);

                if (mRelevancyChangeListener != null) {
                    mRelevancyChangeListener.relevancyOptionChanged();
                }
            }
        };
    }

    private JComboBox createRelevancyOptionComboBox() {
        // Items follow the enum's declaration order; the constructor then selects the stored
        // default.
        final JComboBox relevancyOptionsComboBox = new JComboBox(PriorRelevancyOption.values());
        // Fixes the width at 200 pixels while keeping the combo's natural height.
        relevancyOptionsComboBox.setPreferredSize(new Dimension(200, relevancyOptionsComboBox.getPreferredSize().height));

        relevancyOptionsComboBox.setRenderer(createListCellRenderer());

        return relevancyOptionsComboBox;
    }

    private ListCellRenderer createListCellRenderer() {
        return new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
                    final boolean cellHasFocus) {

                // Sets the text from toString, which is the option's label, and clears the icon
                // for values that are not Icons, so a disabled combo shows plain labels.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if (!mRelevancyOptionsComboBox.isEnabled()) {
                    return this;
                }

                final PriorRelevancyOption option = (PriorRelevancyOption)value;

                // adding check-mark for the already selected default property.
                if (option == mPriorRelevencyOptionProvider.getPriorRelevancyOption()) {
                    setIcon(CHECK_ICON);
                } else {
                    setIcon(NULL_ICON);
                }

                // The tooltip is the option's HTML description.
                setToolTipText(option.getDescription());

                final PriorRelevancyOption selectedRelevancyOption = option;
                final PriorRelevancyOption defaultRelevancyOption = mPriorRelevencyOptionProvider.getPriorRelevancyOption();
                mSetAsDefaultAction.setEnabled(selectedRelevancyOption != defaultRelevancyOption);

                return this;
            }
        };
    }

    /**
     * Creates an action to allow the user to set the selected option as default
     */
    private Action createSetAsDefaultAction() {
        return new AbstractAction("Set as Default") {
            {
                putValue(SHORT_DESCRIPTION, "Save current relevancy option as default.");
            }

            @Override
            public void actionPerformed(final ActionEvent event) {
                // Stores whatever the combo shows, then repaints so the renderer moves the check
                // mark to it.
                final PriorRelevancyOption defaultRelevancyOption = (PriorRelevancyOption)mRelevancyOptionsComboBox.getSelectedItem();

                mPriorRelevencyOptionProvider.setPriorRelevancyOption(defaultRelevancyOption);

                mRelevancyOptionsComboBox.repaint();

                // The selection now equals the default, so the action stays disabled until the
                // combo changes.
                setEnabled(false);

                DebugManager.getDefault().printTrace("'" + defaultRelevancyOption + "'" + " relevancy option is set as Default");
            }
        };
    }

    /**
     * Paints nothing; only its size matters.
     */
    private static Icon createEmptyIcon() {
        return new Icon() {
            @Override
            public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
                // empty icon
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public int getIconHeight() {
                return 16;
            }
        };
    }

    /**
     * Holds the default prior relevancy option, which the set-as-default button replaces.
     */
    public interface PriorRelevencyOptionProvider {
        PriorRelevancyOption getPriorRelevancyOption();

        void setPriorRelevancyOption(PriorRelevancyOption priorRelevancyOption);
    }
}
