/*
 * Builds two titled panels of labels for a study context. The header lists the input matching
 * criteria read from the context's dataset type, which must be a SeriesMatchResult. The footer
 * lists the automatic output manipulation. When a value is null, each label in this class shows
 * fixed text instead: 'Any' for input window level and thickness, and 'Don't modify' for the
 * output window level.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ImageManipulationSummary extends VisualizationLabelFactory {

	@Override
	public JComponent createHeaderPanel(StudyContext criteria) {
		// The dataset type must be a SeriesMatchResult, or the cast throws ClassCastException.
		SeriesMatchResult matchCriteria = (SeriesMatchResult) criteria.getDatasetType();
		// Header label order is orientation, thickness, contrast, window level, then match.
		return createTitledListPanel("Matching Criteria (Input)", CollectionUtilities.finalList(new JComponent[] { orientationLabel(matchCriteria.getOrientation()), createThicknessLabel(criteria),
				contrastLabel(matchCriteria.getContrast()), createInputWindowLevelLabel(criteria), createMatchLabel(criteria) }));
	}

	@Override
	public JComponent createFooterPanel(StudyContext criteria) {
		return createTitledListPanel("Automatic Image Manipulation (Output)", CollectionUtilities.finalList(new JComponent[] { reformatLabel(criteria),
				createOutputWindowLevelLabel(criteria) }));
	}

	/**
	 * The input window level comes from the match criteria; the output one comes from the context
	 * itself.
	 */
	private JComponent createInputWindowLevelLabel(StudyContext criteria) {
		SeriesMatchResult matchCriteria = (SeriesMatchResult) criteria.getDatasetType();
		ViewWindowLevel windowLevel = matchCriteria.getWindowLevel();
		return new JLabel("Window Level: " + ((windowLevel == null) ? "Any" : windowLevel.getUiLabel()));
	}

	private JComponent createThicknessLabel(StudyContext criteria) {
		SeriesMatchResult matchCriteria = (SeriesMatchResult) criteria.getDatasetType();
		DatasetTypeSliceThickness thickness = matchCriteria.getThickness();
		return new JLabel("Thickness: " + ((thickness == null) ? "Any" : thickness.getUiLabel()));
	}

	/**
	 * A null window level here means the output keeps the image's own window level, hence 'Don't
	 * modify' rather than 'Any'.
	 */
	private JComponent createOutputWindowLevelLabel(StudyContext criteria) {
		ViewWindowLevel windowLevel = criteria.getWindowLevel();
		return new JLabel("Window Level: " + ((windowLevel == null) ? "Don't modify" : windowLevel.getUiLabel()));
	}
}
