/*
 * Checks the dataset type carried by the StudyContext and reads its view code. paint then builds
 * two text lines through the private helpers and hands them to OverlayTextPainter, together with
 * the given corner, size, colour and scale factor.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.mammography.MammographyViewCode;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;
import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * Draws laterality and view lines for mammography datasets. Blank or unknown views and other
 * dataset types are skipped.
 */
public class MammographyLabelPainter implements ExtraOverlayRenderer
{
	/**
	 * A fixed light grey, passed to every drawLines call.
	 */
	private static final Color BACKGROUND_COLOR = new Color(200, 200, 200);

	@Override
	public void paint(Graphics2D g2, int width, int height, StudyContext criteria, Corner corner, ScaleFactor scaleFactor)
	{
		if (!(criteria.getDatasetType() instanceof MammographyViewItem))
			return;

		MammographyViewItem item = (MammographyViewItem) criteria.getDatasetType();
		MammographyViewCode viewCode = item.getView().getView();
		// The view code must not be null, since equals is called on it.
		if (viewCode.equals(MammographyViewCode.BLANK))
			return;
		if (viewCode.equals(MammographyViewCode.UNKNOWN))
			return;

		// The laterality line comes first, then the view line.
		List<String> lines = CollectionUtilities.finalList(new String[] { getLateralityText(item), getViewText(item) });
		OverlayTextPainter.drawLines(lines, corner, width, height, BACKGROUND_COLOR, g2, scaleFactor);
	}

	private static String getLateralityText(MammographyViewItem item)
	{
		// Shows the laterality's raw DICOM value, not a localised string.
		return item.getView().getLaterality().getDicomValue();
	}

	private static String getViewText(MammographyViewItem item)
	{
		// Merges the view code and its modifiers into one display string.
		return MammographyViewUtils.getUiString(null, item.getView().getView(), item.getView().getModifiers());
	}
}
