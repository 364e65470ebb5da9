package MelvaVo;

import DataStructures.CollectionUtilities;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Search panel factory that titles its header "Matching Criteria (Input)" and lists the input's
 * ultrasound type and match labels in it.
 */
public class UltrasoundTypeCriteria extends SearchPanelFactory
{
	@Override
	public JComponent createHeaderPanel(StudyContext input)
	{
		return createTitledListPanel("Matching Criteria (Input)", CollectionUtilities.finalList(new JComponent[] {
			createUltrasoundTypeLabel(input),
			createMatchLabel(input)
		}));
	}

	private JComponent createUltrasoundTypeLabel(StudyContext input)
	{
		// The cast assumes the input's dataset type is UltrasoundCriteria and throws
		// ClassCastException otherwise.
		UltrasoundCriteria ultraSoundDataset = (UltrasoundCriteria) input.getDatasetType();
		// A null ultrasound type shows as "Any"; otherwise the type's own UI label is shown.
		return new JLabel("Ultrasound Type: "
			+ (ultraSoundDataset.getUltraSoundType() == null ? "Any" : ultraSoundDataset.getUltraSoundType().getUiLabel()));
	}
}
