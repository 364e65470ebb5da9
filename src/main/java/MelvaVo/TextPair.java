package MelvaVo;

/**
 * A tuple containing two Strings.
 */
public interface TextPair {
	/**
	 * Positional accessors; the meaning of each string is up to the implementer.
	 */
	public String getFirst();
	public String getSecond();

}
