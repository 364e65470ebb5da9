/*
 * Builds the header panel of a search panel that shows the matching criteria used as input: a
 * titled list holding a view orientation label and a match label. The orientation is found by
 * looking up the expected view positions of the study context's dataset type.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.manager.vieweditor.xray.ViewDirection;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class MatchingCriteriaPanel extends SearchPanelFactory
{
    @Override
    public JComponent createHeaderPanel(StudyContext os)
    {
        return createTitledListPanel("Matching Criteria (Input)", CollectionUtilities.finalList(new JComponent[]{createOrientationLabel(os), createMatchLabel(os)}));
    }

    private JComponent createOrientationLabel(StudyContext os)
    {
        // The dataset type must be a ViewPositionMatch, or the cast throws ClassCastException.
        ViewPositionMatch context = (ViewPositionMatch) os.getDatasetType();
        ViewDirection direction = ViewDirection.lookup(context.getExpectedPositions());
        // When the positions map to no known direction, the label reads "Any" instead of a
        // direction name.
        return new JLabel("View Orientation: " + (direction == null ? "Any" : direction.getUiLabel()));
    }
}
