/*
 * Edits the view-direction part of an image matching configuration. A single selection field
 * offers four X-ray view directions plus an "Any" choice. The editor loads the selection from an
 * existing view-position dataset type and builds a new view-position dataset type from the current
 * selection. Field changes are reported through the same change callback given to the base editor.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.manager.vieweditor.xray.ViewDirection;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class ViewDirectionMatchCriteria extends ImageManipulationEditor {
    private static final List viewDirections = CollectionUtilities.finalList(new ViewDirection[]{
            ViewDirection.PA_AP, ViewDirection.LAT, ViewDirection.LDECUBITUS, ViewDirection.LOBLIQUE});

    private final SelectionField viewDirectionFilter;

    public ViewDirectionMatchCriteria(StudyContext config, ValueChangeCallback changeListener) {
        super(config, changeListener);
        viewDirectionFilter = SelectionField.create("View Orientation", true, "Any", viewDirections, changeListener);
    }

    @Override
    public boolean isComplete() {
        // The editor is complete only when the base editor's checks pass and the direction field
        // reports itself valid.
        return super.isComplete() && viewDirectionFilter.isValid();
    }

    @Override
    public void applyConfiguration(StudyContext config) {
        // A null configuration clears the field so that it shows nothing selected.
        if (config == null) {
            viewDirectionFilter.clearSelection();
            return;
        }

        // The configuration's dataset type must be a ViewPositionMatch. Its expected positions are
        // mapped back to a direction through ViewDirection.lookup.
        ViewPositionMatch match = (ViewPositionMatch) config.getDatasetType();
        viewDirectionFilter.setValue(ViewDirection.lookup(match.getExpectedPositions()));
    }

    @Override
    public DatasetType buildDatasetType(Match positionMatch) {
        ViewDirection view = (ViewDirection) viewDirectionFilter.getSelectedValue();
        // A null selection builds a match with an empty label and an empty position list.
        if (view == null) {
            return new ViewPositionMatch("", positionMatch, Collections.EMPTY_LIST);
        }

        return new ViewPositionMatch(view.getUiLabel(), positionMatch, view.getViewPositions());
    }

    @Override
    public JComponent createInputPanel() {
        return createSection("Matching Criteria (Input)",
                CollectionUtilities.finalList(new JComponent[]{viewDirectionFilter.getComponent()}));
    }
}
