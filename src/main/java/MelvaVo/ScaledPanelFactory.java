/*
 * Builds a LayoutPanel for a study context and image list, giving every panel the same scale
 * factor, which defaults to ScaleFactor.ONE.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.util.List;

public class ScaledPanelFactory implements PanelFactory {
	private final ScaleFactor scaleFactor;

	public ScaledPanelFactory() {
		this(ScaleFactor.ONE);
	}

	public ScaledPanelFactory(ScaleFactor scale) {
		scaleFactor = scale;
	}

	public javax.swing.JPanel createPanel(StudyContext studyContext, List imageList) {
		return new LayoutPanel(studyContext, imageList, scaleFactor);
	}
}
