package MelvaVo;

public class SeriesKey2 {

	private final String seriesUid;
	private final int frameIndex;
	
	public static final SeriesKey2 empty = new SeriesKey2(ViewerSettingsSingleton.getInstance());

	public SeriesKey2(String seriesUid, int framIndex) {
		this.seriesUid = seriesUid;
		this.frameIndex = framIndex;
	}
	
	public SeriesKey2(ImageSeries series) {
		this(series.getSeriesHeader().getSeriesInstanceUid(), series.getSeriesIndex());
	}

	/**
	 * Form "uid:index", for example "1.2.3:4".
	 */
	@Override public String toString() {
		return seriesUid + ":" + frameIndex;
	}

	public String getSeriesUid() {
		return seriesUid;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	/**
	 * seriesUid must be non-null: equals and hashCode dereference it.
	 */
	@Override public boolean equals(Object object) {
		if (!(object instanceof SeriesKey2)) {
			return false;
		}
		SeriesKey2 key = (SeriesKey2)object;
		return seriesUid.equals(key.seriesUid)
			&& frameIndex==key.frameIndex;
	}

	/**
	 * Uses the same two fields as equals, so equal keys hash equally.
	 */
	@Override public int hashCode() {
		int result = 17;
		result = 37 * result + seriesUid.hashCode();
		result = 37 * result + frameIndex;
		return result;
	}

}
