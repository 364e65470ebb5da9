/*
 * Value key for one frame of a series; equality and hash use both the series UID and the frame
 * index, and toString gives them as uid:index.
 */
package MelvaVo;

public class DatasetKey {

	private final String seriesUid;
	private final int frameIndex;
	
	public static final DatasetKey empty = new DatasetKey(ViewerSettingsSingleton.getInstance());

	public DatasetKey(String seriesUid, int framIndex) {
		this.seriesUid = seriesUid;
		this.frameIndex = framIndex;
	}
	
	public DatasetKey(ImageSeries series) {
		this(series.getSeriesHeader().getSeriesInstanceUid(), series.getSeriesIndex());
	}

	@Override public String toString() {
		return seriesUid + ":" + frameIndex;
	}

	public String getSeriesUid() {
		return seriesUid;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	@Override public boolean equals(Object object) {
		if (!(object instanceof DatasetKey)) {
			return false;
		}
		DatasetKey key = (DatasetKey)object;
		return seriesUid.equals(key.seriesUid)
			&& frameIndex==key.frameIndex;
	}

	/**
	 * Example: a UID hashing to 5 at frame 2 gives 37*(37*17+5)+2 = 23460.
	 */
	@Override public int hashCode() {
		int result = 17;
		result = 37 * result + seriesUid.hashCode();
		result = 37 * result + frameIndex;
		return result;
	}

}
