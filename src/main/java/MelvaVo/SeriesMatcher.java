package MelvaVo;

/**
 * A {@code SeriesMatcher} is used to satisfy both arbitrary matching criteria
 * and arbitrary utility methods for component extraction.
 * 
 */
public interface SeriesMatcher {

	/**
	 * Checks if the given {@code ImageSeries} matches this {@code
	 * SeriesMatcher}.
	 * 
	 * @param imageContext The {@code ImageSeries}.
	 * @return {@code true} if and only if the {@code ImageSeries} matches.
	 */
	public boolean matches(final ImageSeries imageContext);

	/**
	 * Extracts an arbitrary component from the given {@code ImageSeries}.
	 * 
	 * @param imageContext The {@code ImageSeries}.
	 * @return The {@code Object} regarded as the component.
	 */	
	public Object extract(final ImageSeries imageContext);
}
