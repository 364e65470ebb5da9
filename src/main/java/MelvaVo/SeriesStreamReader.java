/*
 * Lifecycle contract of a series-keyed reader: initialize, reload, release and readiness check.
 */
package MelvaVo;

public interface SeriesStreamReader {
	String getSeriesUid();

	void release();

	void reload();

	void initialize();

	boolean isReady();
}
