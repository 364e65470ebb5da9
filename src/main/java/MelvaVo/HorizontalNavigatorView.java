/*
 * Shows the navigator's studies in one row in a horizontally scrolling pane, with the relevant and
 * all buttons stacked at the west side; refresh refills that row.
 */
package MelvaVo;

import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * The thumbnail navigator's studies side by side above the thumbnails, the relevant/all buttons
 * at their left.
 */
public class HorizontalNavigatorView extends ThumbnailStudyPanelBase
{
    private final JPanel rows = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
    private final JPanel view = new JPanel(new BorderLayout());

    public HorizontalNavigatorView(ThumbnailNavigatorModel model, Viewer viewer, ImageStackTooltipBuilder displayOptions,
            StudyActions studyActions)
    {
        super(model, viewer, displayOptions, studyActions);
        rows.setBackground(getDefaultColor());
        view.add(createButtonPanel(), BorderLayout.WEST);
        // Only a horizontal scroll bar can appear, so a row wider than the view scrolls sideways.
        view.add(new JScrollPane(rows, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                BorderLayout.CENTER);
        // Runs last, once rows sits in its scroll pane.
        refresh();
    }

    @Override
    public JComponent createView()
    {
        return view;
    }

    @Override
    public void refresh()
    {
        VerticalNavigatorView.fill(this, rows);
    }

    @Override
    public void layoutButtons(JPanel panel, JToggleButton relevantButton, JToggleButton allButton)
    {
        // Stacks the two buttons vertically, relevant above all.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(getDefaultColor());
        panel.add(relevantButton);
        panel.add(allButton);
    }
}
