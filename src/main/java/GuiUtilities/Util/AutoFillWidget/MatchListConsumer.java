package GuiUtilities.Util.AutoFillWidget;

/**
 * A thing that consumes the result of a call to {@link
 * MatchListProducer#sendMatchString(String, MatchListConsumer)}.
 * An autofill box, for example, consumes a match list.
 */
public interface MatchListConsumer {
    /** 
     * Update the match list of which this MatchListConsumer consumes.
     *
     * In actuality, this method could perform some other function,
     * unrelated to actually updating a list.  However, this method
     * is similar to the Swing method {@link java.awt.Component#repaint()}
     * in that sense that both methods are generally initiated by some
     * other method and both methods should perform their actual function
     * in the method's original calling thread (or rather as soon as possible
     * after the parent method is called).
     *
     * @param matchList the new matched list
     * 
     */
    void updateMatchList(MatchListInfo matchList);
}
