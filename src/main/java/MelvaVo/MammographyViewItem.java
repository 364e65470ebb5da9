/*
 * A search result item for one mammography view. Its label is the view's UI string and its
 * matching weight is fixed at 1. It matches when the context's mammography view equals its own,
 * with that result passed through matchesDataset. Equality and hashing add the view to the
 * superclass's state, so items are equal only when both the base state and the views are equal.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.mammography.MammographyView;
import com.syrobex.datamodels.dicom.mammography.MammographyViewUtils;

import java.util.Collection;

/**
 * A launcher item for a mammography view.
 */
public class MammographyViewItem extends SearchResultBase {

	private final MammographyView view;
	private final String label;
	
	/**
	 * Creates a mammography view item.
	 * @param view  The view
	 */
	public MammographyViewItem(MammographyView view) {
		this.view = view;
		label = MammographyViewUtils.getUiString(view);
		setMatchingWeight(1);
	}
	
	public MammographyView getView() {
		return view;
	}
	
	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean matches(ViewContext viewContext, Collection series, SeriesInfo currentSeries) {
		MammographyView series_view = MammographyUtil.getMammographyView(viewContext);
		
		return matchesDataset(getView().equals(series_view), viewContext);
	}
	
	public boolean isSingleSelect() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((view == null) ? 0 : view.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class comparison, so an instance of a subclass never equals a MammographyViewItem.
		if (getClass() != obj.getClass())
			return false;
		MammographyViewItem other = (MammographyViewItem) obj;
		if (view == null) {
			if (other.view != null)
				return false;
		} else if (!view.equals(other.view))
			return false;
		return true;
	}
}
