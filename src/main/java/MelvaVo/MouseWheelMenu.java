/*
 * Popup menu that lets the user choose what the mouse wheel navigates for one modality. It holds a
 * bold header, a separator and four radio items in one ButtonGroup. It preselects the item
 * matching QuarterMagnificationTool.getNavigationAction. Each choice is saved through
 * QuarterMagnificationTool.saveNavigationProtocol, and the two series choices also store the
 * matching WheelSeriesMode through DatasetNavigationPreferences.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class MouseWheelMenu extends JPopupMenu {

    private ButtonGroup buttonGroup;

    public MouseWheelMenu(final DisplaySettings context, final NameFormatter modality) {
        super();
        buildMenu(context, modality);
    }

    private void buildMenu(final DisplaySettings context, final NameFormatter modality) {
        add(createHeaderLabel());
        addSeparator();
        JRadioButtonMenuItem priors = new JRadioButtonMenuItem("Priors");
        bindNavigationItem(priors, MouseWheelAction.PRIORS_NAVIGATION, context, modality);
        JRadioButtonMenuItem steps = new JRadioButtonMenuItem("Steps");
        bindNavigationItem(steps, MouseWheelAction.STEPS_NAVIGATION, context, modality);
        JRadioButtonMenuItem series = new JRadioButtonMenuItem("Series in all viewports");
        bindNavigationItem(series, MouseWheelAction.SERIES_NAVIGATION, context, modality);
        JRadioButtonMenuItem singleViewportSeries = new JRadioButtonMenuItem("Series in current viewport");
        bindNavigationItem(singleViewportSeries, MouseWheelAction.SINGLE_SERIES_NAVIGATION, context, modality);
        // The add calls below set the menu order (steps, priors, series in all viewports, series
        // in current viewport), which differs from the order the items were built in.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(steps);
        buttonGroup.add(priors);
        buttonGroup.add(series);
        buttonGroup.add(singleViewportSeries);
        add(steps);
        add(priors);
        add(series);
        add(singleViewportSeries);

        // Preselection uses setSelected, which fires no action event, so opening the menu saves
        // nothing.
        MouseWheelAction defaultNavigation = QuarterMagnificationTool.getNavigationAction(context, modality);
        switch (defaultNavigation) {
            case STEPS_NAVIGATION:
                steps.setSelected(true);
                break;
            case PRIORS_NAVIGATION:
                priors.setSelected(true);
                break;
            case SERIES_NAVIGATION:
                series.setSelected(true);
                break;
            case SINGLE_SERIES_NAVIGATION:
                singleViewportSeries.setSelected(true);
                break;
            // All four constants are handled above; this branch only logs and leaves no item
            // selected.
            default:
                DebugManager.getDefault().printTrace("Unknown mouse wheel action " + defaultNavigation + ", ignoring menu selection.");
                break;
        }
    }

    private void bindNavigationItem(final JRadioButtonMenuItem button, final MouseWheelAction action, final DisplaySettings context, final NameFormatter modality) {
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Saved first for every choice; steps and priors store only this, while the two
                // series choices also record whether navigation covers all viewports or only the
                // current one.
                QuarterMagnificationTool.saveNavigationProtocol(context, action, modality);
                if (action == MouseWheelAction.SERIES_NAVIGATION) {
                    DatasetNavigationPreferences.setNavigationType(context, WheelSeriesMode.SERIES_IN_ALL_VIEWPORTS, modality);
                } else if (action == MouseWheelAction.SINGLE_SERIES_NAVIGATION) {
                    DatasetNavigationPreferences.setNavigationType(context, WheelSeriesMode.SERIES_IN_CURRENT_VIEWPORT, modality);
                }
            }
        });
    }

    private JLabel createHeaderLabel() {
        final JLabel headerLabel = new JLabel("Navigate through");
        // Indents the header 4 pixels from the left edge.
        headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
        return headerLabel;
    }
}
