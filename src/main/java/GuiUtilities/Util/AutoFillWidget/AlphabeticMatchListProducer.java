package GuiUtilities.Util.AutoFillWidget;

import StringUtilities.StringCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A match list producer that takes a list and matches on the
 * beginning of the words.
 */
public class AlphabeticMatchListProducer implements MatchListProducer {
    /** The word list from which to produce a match list.  */
    private final List mWordList;

    /**
     * Constructor.
     *
     * @param wordList The word list from which to produce a match list.
     */
    public AlphabeticMatchListProducer(List wordList) {
        this(wordList, true);
    }

    /**
     * Constructor to take a list of words.
     *
     * @param wordList The word list from which to produce a match list.
     * @param alphabetize If true, the words are sorted case-insensitively.
     */
    public AlphabeticMatchListProducer(List wordList, boolean alphabetize) {
        // The list is copied, so sorting never reorders the caller's list and later changes to it
        // are not seen here.
        mWordList = new ArrayList(wordList);

        if (alphabetize) {
            // Sorting ignores case to match the case-insensitive prefix test, so matches appear in
            // a stable alphabetical order.
            Collections.sort(mWordList, String.CASE_INSENSITIVE_ORDER);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void sendMatchString(String start, MatchListConsumer consumer) {
        consumer.updateMatchList(retrieveMatchList(start));
    }

    /**
     * Returns the match list based on the given starting string.
     *
     * @param start The starting string for the match list.
     *
     * @return The match list based on the given starting string.
     */
    private MatchListInfo retrieveMatchList(String start) {
        final List matchList = new ArrayList();

        // An empty or missing start string matches every word, so the whole list is offered.
        if (StringCheck.isStringEmpty(start)) {
            matchList.addAll(mWordList);
        } else {
            for (Iterator iter = mWordList.iterator(); iter.hasNext();) {
                String word = (String)iter.next();
                // Both sides are lower-cased, so "ab" matches "Abdomen" and "ABDO"; every element
                // must be a String or the cast fails.
                if (word.toLowerCase().startsWith(start.toLowerCase())) {
                    matchList.add(word);
                }
            }
        }

        // Only the first list is filled; the empty second list means the box draws no break line.
        return new MatchListInfo() {
            public List getFirstList() {
                return matchList;
            }

            public List getSecondList() {
                return Collections.EMPTY_LIST;
            }
        };
    }
}
