package MelvaVo;

/**
 * A {@code SeriesMatcher} is used to satisfy both arbitrary matching criteria
 * and arbitrary utility methods for component extraction.
 * 
 */
public interface SeriesMatcher {

	/**
	 * Checks if the given {@code ImageContext} matches this {@code
	 * SeriesMatcher}.
	 * 
	 * @param imageContext The {@code ImageContext}.
	 * @return {@code true} if and only if the {@code ImageContext} matches.
	 */
	public boolean matches(final ImageContext imageContext);

	/**
	 * Extracts an arbitrary component from the given {@code ImageContext}.
	 * 
	 * @param imageContext The {@code ImageContext}.
	 * @return The {@code Object} regarded as the component.
	 */	
	public Object extract(final ImageContext imageContext);
}
