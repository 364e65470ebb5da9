package MelvaVo;

/**
 * The source of an MPR view: the series a film box shows and the grid cell it shows it in. Two
 * selections are equal when both match, so a film box can be matched against the cell an MPR
 * layout was built from.
 */
public final class ImageSelection {

	private final DatasetKey series;
	private final int gridIndex;

	private ImageSelection(DatasetKey series, int gridIndex) {
		this.series = series;
		this.gridIndex = gridIndex;
	}

	public static ImageSelection of(DatasetKey series, int gridIndex) {
		return new ImageSelection(series, gridIndex);
	}

	/**
	 * The series of the film box's current selection, in the film box's grid cell.
	 */
	public static ImageSelection of(FilmBox filmBox) {
		return new ImageSelection(filmBox.getSeries().createSeriesHandle(), filmBox.getGridIndex());
	}

	@Override public boolean equals(Object object) {
		if (!(object instanceof ImageSelection)) {
			return false;
		}
		ImageSelection other = (ImageSelection) object;
		// Both the series and the grid cell must match. Series equality is DatasetKey's own
		// equals.
		return series.equals(other.series) && gridIndex == other.gridIndex;
	}

	@Override public int hashCode() {
		// Hashes the same two fields that equals compares. Example: series hash 2 in cell 3 gives
		// 31 * 2 + 3 = 65.
		return 31 * series.hashCode() + gridIndex;
	}

	@Override public String toString() {
		return series + "@" + gridIndex;
	}
}
