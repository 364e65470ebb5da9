/*
 * Shows the navigator's studies in a vertical BoxLayout column inside a scroll pane, with the base
 * class's button panel above it unless the view is a popup. The constructor fills the column at
 * once, and refresh rebuilds it through the static fill. fill empties both the column and the
 * navigator's entries map, then adds one row per displayed study and records each row under its
 * study. createRow styles each row from whether the study is expanded and whether it is the
 * current study.
 */
package MelvaVo;

import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorModel;
import com.syrobex.viewer.thumbnails.navigator.ThumbnailNavigatorStudyModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * The thumbnail navigator's studies one under the other, each a row with its pin box, date and
 * description, the relevant/all buttons above them; in a popup the rows alone.
 */
public class VerticalNavigatorView extends ThumbnailStudyPanelBase
{
    private final JPanel rows = new JPanel();
    private final JPanel view = new JPanel(new BorderLayout());

    public VerticalNavigatorView(ThumbnailNavigatorModel model, Viewer viewer, ImageStackTooltipBuilder displayOptions,
            StudyActions studyActions)
    {
        this(model, viewer, displayOptions, studyActions, null);
    }

    public VerticalNavigatorView(ThumbnailNavigatorModel model, Viewer viewer, ImageStackTooltipBuilder displayOptions,
            StudyActions studyActions, PopupMode mode)
    {
        super(model, viewer, displayOptions, studyActions);
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        rows.setBackground(getDefaultColor());
        // Only the popup form leaves the relevant/all buttons out; a null mode or any other mode
        // keeps them above the rows.
        if (mode != PopupMode.POPUP)
        {
            view.add(createButtonPanel(), BorderLayout.NORTH);
        }
        view.add(new JScrollPane(rows), BorderLayout.CENTER);
        // Runs only after rows has its layout and sits in the view, because fill adds its rows
        // there.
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
        fill(this, rows);
    }

    @Override
    public void layoutButtons(JPanel panel, JToggleButton relevantButton, JToggleButton allButton)
    {
        panel.setLayout(new FlowLayout(FlowLayout.LEADING));
        panel.setBackground(getDefaultColor());
        panel.add(relevantButton);
        panel.add(allButton);
    }

    /**
     * Puts one row a displayed study into the container, in the model's order.
     */
    public static void fill(ThumbnailStudyPanelBase navigator, JPanel container)
    {
        // Both the container and the entries map are emptied first, so rows for studies that are
        // no longer displayed do not survive a refresh.
        container.removeAll();
        navigator.getEntries().clear();
        for (Iterator it = navigator.getNavigatorModel().getDisplayedStudyModels().iterator(); it.hasNext();)
        {
            ThumbnailNavigatorStudyModel studyModel = (ThumbnailNavigatorStudyModel) it.next();
            JPanel row = createRow(navigator, studyModel);
            navigator.getEntries().put(studyModel.getStudy(), row);
            container.add(row);
        }
        // revalidate lays out the new rows; repaint clears whatever the removed rows had drawn.
        container.revalidate();
        container.repaint();
    }

    private static JPanel createRow(ThumbnailStudyPanelBase navigator, ThumbnailNavigatorStudyModel studyModel)
    {
        SessionStudy study = studyModel.getStudy();
        // Compares by identity with the model's current study, and the result only picks the label
        // colour.
        boolean current = study == navigator.getNavigatorModel().getCurrentStudy();
        JPanel row = new JPanel(new BorderLayout());
        // Only an expanded study's row is opaque, so the study colour set on the next line for
        // other rows is not painted.
        row.setOpaque(studyModel.isExpanded());
        row.setBackground(studyModel.isExpanded() ? navigator.getSelectionColor() : navigator.getStudyColor(study));
        row.add(navigator.createStudyComponent(studyModel), BorderLayout.WEST);
        JLabel label = new JLabel(ThumbnailStudyPanelBase.formatDate(navigator.getNavigatorModel().getDateFormatStyle(),
                study.getStudyDate()) + "  " + study.getDescription());
        label.setFont(navigator.getLabelFont());
        label.setForeground(navigator.getDescriptionColor(false, current));
        row.add(label, BorderLayout.CENTER);
        row.setToolTipText(navigator.getDisplayOptions().buildTooltip(study));
        row.addMouseListener(navigator.createStudyMouseListener(row, studyModel));
        return row;
    }
}
