/*
 * Gathers several export failures into one ViewerException whose key sums up theirs. The
 * constructor snapshots the given list. getKey builds its text from each wrapped exception's own
 * key, so every element must be a ViewerException or getKey throws ClassCastException.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompoundExportException extends ViewerException {

    private ImmutableList exceptions;

    public CompoundExportException(List exceptions) {
        super("", "");
        // Guava's copyOf snapshots the list, so later changes to the caller's list are not seen
        // here; a null element makes it throw NullPointerException.
        this.exceptions = ImmutableList.copyOf(exceptions);
    }

    public ImmutableList getExceptions() {
        return exceptions;
    }

    @Override
    public String getKey() {
        if (exceptions.size() == 1) {
            return "Exception during export: " +
                ((ViewerException) exceptions.get(0)).getKey();
        }

        StringBuffer keysToReturn = new StringBuffer();

        keysToReturn.append("Exceptions during export:\n");

        final int MAX_TO_LOG = 5;

        Set keysDisplayed = new HashSet();

        // Distinct keys are listed in first-seen order. Once five are shown and another exception
        // remains, a tail line is added: with 8 exceptions whose first five keys differ, i reaches
        // 5 with five keys shown and the text ends "... 3 more..". An empty list yields only the
        // header line.
        for (int i = 0; i < exceptions.size(); i++) {
            if (keysDisplayed.size() >= MAX_TO_LOG) {
                keysToReturn.append("... " +
                    (exceptions.size() - keysDisplayed.size()) +
                    " more.." + "\n");
                break;
            }

            String key =
                ((ViewerException) exceptions.get(i)).getKey();
            if (!keysDisplayed.contains(key)) {
                keysDisplayed.add(key);
                keysToReturn.append(" " + key + "\n");
            }
        }
        return "" + keysToReturn;
    }

}
