package GuiUtilities.Util.AutoFillWidget;

import java.util.Collections;
import java.util.List;

/**
 * Describes two separate match lists to display
 * in a match list display (such as an {@link AutoFillBox}).
 */
public interface MatchListInfo {
    /**
     * Shared constant with two empty lists, for a producer that has no matches to report.
     */
    MatchListInfo EMPTY = new MatchListInfo() {
            public List getFirstList() {
                return Collections.EMPTY_LIST;
            }
            
            public List getSecondList() {
                return Collections.EMPTY_LIST;
            }
        };

    /**
     * The lists are shown in order, first list and then second, with a break line between them
     * when both have items.
     */
    List getFirstList();
    List getSecondList();
}
