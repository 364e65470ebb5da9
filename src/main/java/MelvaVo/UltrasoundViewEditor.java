package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.UltraSoundType;

import javax.swing.JComponent;

/**
 * View editor criteria of ultrasound views: the ultrasound type. (The second class named
 * UltrasoundCriteria in the first commit; that name is the ultrasound dataset type's.)
 */
public class UltrasoundViewEditor extends ImageManipulationEditor {

    /**
     * The label also names the field in the editor.
     */
    public static final String ULTRASOUND_TYPE_LABEL = "Ultrasound Type";
    private final SelectionField ultrasoundTypeFilter;

    public UltrasoundViewEditor(StudyContext studyContext, ValueChangeCallback handler) {
        super(studyContext, handler);
        // Every UltraSoundType value is offered, and the handler is told of changes.
        ultrasoundTypeFilter = SelectionField.create(ULTRASOUND_TYPE_LABEL, true, "Any", CollectionUtilities.finalList(UltraSoundType.values()), handler);
    }

    @Override
    public boolean isComplete() {
        // Complete only when the base criteria and the ultrasound type are both valid.
        return super.isComplete() && ultrasoundTypeFilter.isValid();
    }

    /**
     * A null context clears the selection. Otherwise the dataset type must be an
     * UltrasoundCriteria, or the cast throws ClassCastException.
     */
    @Override
    public void applyConfiguration(StudyContext studyContext) {
        if (studyContext == null) {
            ultrasoundTypeFilter.clearSelection();
            return;
        }
        final UltrasoundCriteria datasetType = (UltrasoundCriteria) studyContext.getDatasetType();
        ultrasoundTypeFilter.setValue(datasetType.getUltraSoundType());
    }

    /**
     * The current selection is cast to UltraSoundType, so a value of any other type throws
     * ClassCastException.
     */
    @Override
    public DatasetType buildDatasetType(Match match) {
        UltraSoundType ultrasoundType = (UltraSoundType) ultrasoundTypeFilter.getSelectedValue();
        // The match is passed into the criteria unchanged.
        return new UltrasoundCriteria(ultrasoundType, match);
    }

    @Override
    public JComponent createInputPanel() {
        // The only input shown is the ultrasound type toggle group.
        return createSection("Matching Criteria (Input)", CollectionUtilities.finalList(ultrasoundTypeFilter.getComponent()));
    }
}
