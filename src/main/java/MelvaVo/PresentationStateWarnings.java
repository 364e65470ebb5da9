/*
 * Reports constraints that changed how a third-party presentation state was applied. Each active
 * constraint produces a debug warning, a quiet entry in the error log, and a smart tooltip centred
 * on the viewer's window. The texts are fixed strings, and the constraints object is read only in
 * showWarnings.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.rendering.dicompr.DisplayParametersConstraints;

/**
 * The warnings will help the user understand why some aspects of the presentation state are not
 * loaded. Both the magnification and modality lut in third-party presentation states are ignored by
 * the renderer.
 */
public class PresentationStateWarnings {

	private static final String WARNING_TITLE = "Information Mismatch in Third-Party Presentation States";

	/**
	 * Show smart tooltips to warn the user about the constraints. The {@link Viewer} has to
	 * be passed to be able to center the tooltip on the viewer.
	 */
	public static void showWarnings(DisplayParametersConstraints constraints, Viewer viewer) {
		// The three checks are independent, not else-if. With both an ignored modality LUT and a
		// forced scale-to-fit, all three warnings are shown: first the combined one, then each
		// single one.
		if (constraints.isModalityLutIgnored() && constraints.isForcedScaleToFit()) {
			warnModalityLutAndMagnify(constraints, viewer);
		}

		if (constraints.isModalityLutIgnored()) {
			warnModalityLut(constraints, viewer);
		}

		if (constraints.isForcedScaleToFit()) {
			warnMagnify(constraints, viewer);
		}
	}

	private static void warnModalityLutAndMagnify(DisplayParametersConstraints constraints, Viewer viewer) {
		String message = "Third-party presentation states with Modality LUT mismatch and non supported MAGNIFY "
		        + "PresentationSizeMode. Only markup information were restored and the use of SCALE TO FIT was forced.";
		// The same short text goes both to the debug log and to the error logger. The longer
		// description is what the tooltip body shows.
		String tooltip = message;
		String descriptionMessage = "Since there is a mismatch of information between the third-party "
		        + "presentation state and the referenced image, the presentation state is loaded with only the markup "
		        + "information. Manual window leveling and other adjustments may be required.";

		showWarning(message, tooltip, descriptionMessage, viewer);
	}

	private static void warnModalityLut(DisplayParametersConstraints constraints, Viewer viewer) {
		String message = "Third-party presentation states with Modality LUT mismatch,"
		        + " only markup information were restored.";
		String tooltip = message;
		String descriptionMessage = "Since there is a mismatch of information between "
		        + "the third-party presentation state and the referenced image, the presentation state is "
		        + "loaded with only the markup information. Manual window leveling may be required.";

		showWarning(message, tooltip, descriptionMessage, viewer);
	}

	private static void warnMagnify(DisplayParametersConstraints constraints, Viewer viewer) {
		String message = "Third-party presentation states with non supported MAGNIFY"
		        + " PresentationSizeMode, forced to use SCALE TO FIT.";
		String tooltip = message;
		String descriptionMessage = "Since there is a mismatch of information between "
		        + "the third-party presentation state and the referenced image, manual "
		        + "adjustments may be required.";

		showWarning(message, tooltip, descriptionMessage, viewer);
	}

	/**
	 * Callers pass their message as debugMesssage, their tooltip variable as errorMessage, and
	 * their description as tooltipDescription. So the "tooltip" text ends up in the error logger,
	 * and the description is what the tooltip displays.
	 */
	private static void showWarning(String debugMesssage, String errorMessage, String tooltipDescription, Viewer viewer) {
		DebugManager.getDefault().printWarning(debugMesssage);
		ErrorLogger.getInstance().reportMessageQuietly(viewer.getContext(), errorMessage);
		// The tooltip is placed at the point centred on the viewer's parent window. It also
		// receives the preference node of the viewer's display settings and a fixed behaviour
		// name.
		DialogUtils.showSmartTooltip(WARNING_TITLE, tooltipDescription,
		        GuiUtilities.computeCenterOnParentWindow(viewer), viewer.getDisplaySettings().getPreferenceNode(),
		        "Third Party Presentation Constraint Behaviour");
	}
}
