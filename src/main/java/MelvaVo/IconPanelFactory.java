/*
 * Builds labeled thumbnail components for a protocol step shown in a given anatomical orientation.
 * createIconComponent asks the resolver for the step's title and error text, then wraps them
 * around a panel from createIconPanel. That panel is chosen by the runtime type of the layout
 * object made from the step: a single template becomes one black, bordered viewport stack, a
 * composite becomes a vertical column of such stacks joined by down arrows, and a LayoutStepKey
 * becomes an empty panel. Every method is static and no state is kept.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class IconPanelFactory {
    /**
     * The private constructor blocks instantiation of this static-only helper.
     */
    private IconPanelFactory() {

    }

    /**
     * Creates a JComponent representing the icon representation for the given
     * step and orientation.
     * 
     * @param s The model representing the step to use.
     * @param orientation The rotation to display.
     * @param resolver A source to use to get the description of the step.
     * 
     * @return The labeled icon component.
     */
    public static JComponent createIconComponent(ProtocolStepDefinition s, AnatomicalOrientation orientation,
            ViewerComponentFactory resolver) {
        // The overlay info supplies the title and the error message passed to the labeled panel
        // around the icon.
        ServerStatusInfo result = resolver.createOverlay(s);
        return LabeledPanels.createLabeledPanel(result.getTitle(), result.getErrorMessage(), 
                createIconPanel(s, orientation));
    }

    private static JPanel createIconPanel(ProtocolStepDefinition s, AnatomicalOrientation panel) {
        // Turns the definition into a concrete step object for the given orientation, and the
        // branches below pick a panel kind from its runtime type.
        IntPoint step = ProtocolStepBuilder.create(panel).createStep(s, 0);

        JPanel retVal = null;
        if (step instanceof ProtocolTemplate) {
            retVal = createStepPanel((ProtocolTemplate)step);
        } else if (step instanceof CompositeStepProtocol) {
            retVal = createDetailPanel((CompositeStepProtocol)step);
        } else if (step instanceof LayoutStepKey) {
            // A LayoutStepKey gets an empty placeholder panel instead of an exception.
            retVal = new JPanel();
        } else {
            // Any other type, including a null from createStep (instanceof is false for null), is
            // rejected here.
            throw new IllegalArgumentException("Don't know how to create an icon panel for step protocol " + step);
        }

        return retVal;
    }

    private static JPanel createDetailPanel(CompositeStepProtocol tpl) {
        JPanel detailsPanel = new JPanel();
        // Y_AXIS stacks step panels and arrows top to bottom in a single column.
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));

        List<IntPoint> steps = tpl.getSteps();

        // now add them all
        for (int i = 0; i < steps.size(); ++i) {
            IntPoint step = steps.get(i);

            // Non-template children are logged and skipped, so they produce neither a panel nor a
            // following arrow.
            if (!(step instanceof ProtocolTemplate)) {
                DebugManager.getDefault().printWarning("Skipping step in detail pane : " + step);
                continue;
            }

            JPanel pan = createStepPanel((ProtocolTemplate)step);
            // BoxLayout centers components that share an X alignment of 0.5, so panels and arrows
            // line up in the middle of the column.
            pan.setAlignmentX(0.5f);

            detailsPanel.add(pan);

            // not last?
            if (i != steps.size() - 1) {
                // With three template steps, arrows are added after indices 0 and 1 only, giving
                // panel, arrow, panel, arrow, panel.
                JComponent comp = createNavigationArrow();
                comp.setAlignmentX(0.5f);
                detailsPanel.add(comp);
            }
        }

        return detailsPanel;
    }

    private static JComponent createNavigationArrow() {
        return new JLabel(IconLoader.getIcon("navigate_down_bw.png"));
    }

    private static JPanel createStepPanel(ProtocolTemplate step) {
        // use standard request components for this
        JPanel panel = PanelBuilder.createViewportStack(new RenderModel(step, false),
                                                        CollectionUtilities.finalList(new ExtraOverlayRenderer[] {
                                                                new MammographyLabelPainter(),
                                                                new AsteriskOverlayPainter() }),
                                                                                      new ScaledPanelFactory());
        // Opacity is needed for the black background to actually be painted behind the viewport
        // stack.
        panel.setOpaque(true);
        panel.setBackground(Color.black);
        // A 4-pixel dark gray frame, with the preferred size fixed to the shared thumbnail size,
        // so each step panel in a composite gets the same footprint.
        panel.setBorder(BorderFactory.createLineBorder(StepViewFactory.darkGrayColor, 4));
        panel.setPreferredSize(StepPanel.THUMBNAIL_SIZE);

        return panel;
    }
}
