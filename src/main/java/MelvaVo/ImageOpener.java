/*
 * Operations for opening content, each returning an InputResult, from film boxes, grids, a grid
 * layout or one series image, plus reset and release.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import com.syrobex.lib.imaging.series.PersistentImageId;

public interface ImageOpener {
	public InputResult openWithGrid(FilmBox findFilmBox, Grid grid);

	public InputResult openPair(FilmBox fb, FilmBox fb2);

	/**
	 * Takes separate start and target positions, and can hide the overlay.
	 */
	public InputResult openImage(SessionSeries series2, int startPos,
			PersistentImageId imageId2, int targetPos,
			SeriesViewDescription viewDesc, boolean hideOverlay);

	public InputResult openWithOptions(FilmBox filmBox, NavigationKey key);

	public InputResult open(FilmBox filmBox);

	public InputResult openWithGridFlag(FilmBox filmBox, Grid grid,
			boolean hideOverlay);

	public InputResult openGrid(Grid grid);

	public InputResult openSource(GridElementLayout defaultGridLayoutManager,
			boolean flag);

	public void reset();

	public void release();
}
