/*
 * Builds a Swing panel that shows one viewport grid per monitor layout side by side, with an
 * optional step label stacked over them. createViewportStack decides how many viewports to show,
 * builds each grid through ViewportGridBuilder, adds a divider border between neighbouring grids,
 * and puts the step label and the grid row together in an OverlapLayout. createStepLabel wraps the
 * step options in a StepIconPreview scaled to the number of viewports.
 */
package MelvaVo;

import GuiUtilities.Layouts.OverlapLayout;

import com.syrobex.viewer.layout.protocol.StepOption;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import lombok.val;

public final class PanelBuilder {
    private PanelBuilder() {
    }

    public static final float overlapScale = 0.75f;
    private final static Color borderColor = new Color(125, 125, 125);

    public static JPanel createViewportStack(final RenderModel itemLists, final List<ExtraOverlayRenderer> imagingDisplays, final PanelFactory panelFactory) {
        val panel = new JPanel();
        val viewportLayoutPanel = new JPanel();
        // When the extras hold SINGLE_MONITOR only the first layout is shown; otherwise every item
        // gets a viewport, so three items without that option give three columns.
        val viewportCount = itemLists.getExtras().contains(StepOption.SINGLE_MONITOR) ? 1 : itemLists.getItems().size();

        viewportLayoutPanel.setLayout(new GridElementLayout(1, viewportCount));
        panel.setOpaque(false);
        viewportLayoutPanel.setOpaque(false);

        for (int i = 0; i < viewportCount; i++) {
            // The cast expects every shown item to be a MonitorLayout, and any other type throws
            // ClassCastException.
            val layoutSource = (MonitorLayout) itemLists.getItems().get(i);
            val viewportGrid = ViewportGridBuilder.build(layoutSource, imagingDisplays, panelFactory);
            // Every grid except the first gets a 2-pixel left border, which draws a divider
            // between neighbouring viewports.
            viewportGrid.setBorder(BorderFactory.createMatteBorder(0, i == 0 ? 0 : 2, 0, 0, borderColor));
            viewportGrid.setOpaque(false);
            viewportLayoutPanel.add(viewportGrid);
        }
        panel.setLayout(new OverlapLayout());

        if (!itemLists.getExtras().isEmpty()) {
            // The label scale grows with the viewport count, so two viewports give 2 × 0.75 = 1.5.
            panel.add(createStepLabel(itemLists.getExtras(), viewportCount * overlapScale));
        }
        panel.add(viewportLayoutPanel);

        return panel;
    }

    private static java.awt.Component createStepLabel(final List<StepOption> options, final float scale) {
        val label = new StepIconPreview(options, scale);
        val component = label.getComponent();
        component.setOpaque(false);
        return component;
    }
}
