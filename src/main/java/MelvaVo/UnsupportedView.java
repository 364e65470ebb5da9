/*
 * Singleton study context for a view that cannot be shown: it is active, accepts no stacks, has a
 * 1x1 grid and the title Unsupported View.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.datamodels.dicom.PatientViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;
import java.util.UUID;

public class UnsupportedView implements StudyContext {

	public final static UnsupportedView INSTANCE = new UnsupportedView();

	private UnsupportedView() {
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public UUID getUuid() {
		// Callers get null for the UUID, window level, reformat data and orientation.
		return null;
	}

	@Override
	public boolean accepts(ViewContext context, Collection stacks, SeriesInfo defaultSources, boolean strict) {
		return false;
	}

	@Override
	public boolean isLinked() {
		return false;
	}

	@Override
	public ViewWindowLevel getWindowLevel() {
		return null;
	}

	@Override
	public ReformatData getReformatData() {
		return null;
	}

	@Override
	public PatientViewOrientation getOrientation() {
		return null;
	}

	@Override
	public String getTitle() {
		return "Unsupported View";
	}

	@Override
	public Grid getGrid() {
		// A new 1x1 grid is built on every call.
		return new Grid(1, 1);
	}

	@Override
	public DatasetType getDatasetType() {
		return ImageDatasetType.INSTANCE;
	}

	@Override
	public ChronologyTag getSource() {
		// Reports the current chronology slot and the image dataset type.
		return PriorKeys.CURRENT;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public int getIndex() {
		return -1;
	}
}
