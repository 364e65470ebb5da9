package GuiUtilities.Util.AutoFillWidget;

/**
 * A thing that provides a list of words matching given
 * text.
 *
 * This interface (along with {@link MatchListConsumer}) is intended to 
 * provide capabilities to the {@link AutoFillBox} class. 
 */
public interface MatchListProducer {
    /**
     * Sends to the given consumer a list of words that match
     * the given string.
     * <p>Instead of returning the list, the implementation passes it
     * to <strong>consumer.updateMatchList()</strong>.
     *
     * @param matchString The string to match words against.
     * @param consumer The consumer that receives the match list.
     */
    void sendMatchString(String matchString, MatchListConsumer consumer);
}
