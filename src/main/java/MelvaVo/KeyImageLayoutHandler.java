/*
 * Fills a viewing area's grid with series for a layout protocol. When a series of the current
 * display set is selected, only series whose UIDs are in the key image list are placed; when a
 * series of the prior display set is selected, all of that set's series are placed. Each image
 * series takes the first free slot that the inherited study matches it to, and each filled slot is
 * passed to the controller with the grid entry's view description.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyImageLayoutHandler extends OverlayFactory {

    private Set allowedUids;

    public KeyImageLayoutHandler(ViewingArea area, LayoutProtocol layoutProtocol, List keyImageSeries) {
        super(layoutProtocol, area);
        study.sortSeriesMatches();
		// Copied into a set, so UID lookups are quick and duplicate UIDs collapse.
		this.allowedUids = new HashSet(keyImageSeries);
	}

    public void onSelect(SessionSeries series) {
        if (series.getStudy() == getDisplaySet()) {
            applyLayout(getStackPresenter(), false);
        }
        if (series.getStudy() == getPriorDisplaySet()) {
            applyLayout(getOtherImages(), true);
        }
    }

	private List getStackPresenter() {
		// The series keep the display set's order, not the order of the key list.
		List matchingSeries = new ArrayList(allowedUids.size());
		for (SessionSeries series : (List<SessionSeries>) getDisplaySet().getSeries()) {
			if (allowedUids.contains(series.getSeriesUid())) {
				matchingSeries.add(series);
			}
		}
		return matchingSeries;
	}

    private List getOtherImages() {
        if (getPriorDisplaySet() == null) {
            return null;
        }
        return getPriorDisplaySet().getSeries();
    }

    private void applyLayout(List seriesList, boolean isPrior) {
		if (seriesList == null) {
			return;
		}
		// Match set 1 is used for the prior study and 0 for the current one, and only grid entries
		// flagged for the same study are filled below.
		DatasetKey[] keySlice = buildPlacements(seriesList, isPrior ? 1 : 0);
		List entryList = study.getGridEntries();
		for (int gridIndex = 0; gridIndex < study.getGridCellCount(); ++gridIndex) {
			ViewerItem entry = (ViewerItem) entryList.get(gridIndex);
			if (entry.isSecondStudy() == isPrior) {
				// Each entry reads the slot at its series match index, so cells that share an
				// index get the same series; an empty slot leaves the cell as it was.
				DatasetKey key = keySlice[entry.getSeriesMatchIndex()];
				if (key != null) {
					controller.setSeriesKey(gridIndex, key, entry.getSeriesViewDescription());
				}
			}
		}
	}

	private DatasetKey[] buildPlacements(List seriesList, int matchSet) {
		DatasetKey[] keySlice = new DatasetKey[study.getSeriesMatchCount()];
		for (SessionSeries series : (List<SessionSeries>) seriesList) {
			// Stop at the first series that is not loaded
			if (!series.isLoaded()) {
				// Series after the first unloaded one are not placed, even when they are loaded.
				break;
			}
			for (int imgIndex = 0; imgIndex < series.getImageCount(); ++imgIndex) {
				ImageSeries image = series.getImageSeries(imgIndex);
				int cellIndex = 0;
				// The search resumes one past any slot that is already taken, so an image goes to
				// the first free matching slot, or nowhere if all are taken: with matches at 0 and
				// 2 and slot 0 filled, the image lands in slot 2.
				while ((cellIndex = study.findMatchingGridIndex(cellIndex, image, matchSet)) >= 0) {
					if (keySlice[cellIndex] == null) {
						keySlice[cellIndex] = new DatasetKey(image);
						break;
					}
					++cellIndex;
				}
			}
		}
		return keySlice;
	}

    public void onRefresh(SessionSeries series) {
        controller.fillStaleSeriesViews();
    }

    public boolean isSyncEnabled() {
        return true;
    }
}
