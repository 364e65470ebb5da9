/*
 * Runs a search through subclass hooks and turns the result code into a status message. runSearch
 * must be called first: before it, searchResult is null and the accessors that read it fail. After
 * the search, collectItems builds the loadable items from the read-only study list, and
 * hasLoadableData reports whether there is anything to load. Further notes are added to the status
 * with appendMessage.
 */
package MelvaVo;

import com.syrobex.lib.logging.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Deprecated
public abstract class RelatedSearchTask {
    private final Debug logger;
    private final SearchModel model;
    private SearchResult searchResult;
    private List relatedStudies;
    private List searchedItems;
    private String statusMessage;

    public abstract String getFailureMessage();
    public abstract String getPartialResultMessage();
    public abstract String getAmbiguousMessage();
    public abstract String getNotFoundMessage();
    public abstract String getOfflineMessage();
    public abstract String getTruncatedMessage();
    public abstract SearchResult performSearch();
    public abstract List collectItems(List studies);
    
    public RelatedSearchTask(SearchModel model, Debug logger) {
        this.model = model;
        this.logger = logger;
    }

    /**
     * The study list is wrapped read-only before collectItems sees it. collectItems may receive
     * null when the search returned no list.
     */
    public final void runSearch() {
        this.searchResult = performSearch();
        List relatedStudies = searchResult.getRelatedStudies();
        if (relatedStudies != null) {
            this.relatedStudies = Collections.unmodifiableList(relatedStudies);
        } else {
            this.relatedStudies = null;
        }
        // Code 0 only logs and leaves statusMessage untouched. Codes -1 and 1 to 5 each take a
        // message from the subclass. Any other code throws before collectItems runs.
        switch (searchResult.getResultCode()) {
        case -1:
            statusMessage = getFailureMessage();
            break;
        case 0:
            logSearchSuccess();
            break;
        case 1:
            statusMessage = getPartialResultMessage();
            break;
        case 2:
        	statusMessage = getAmbiguousMessage();
        	break;
        case 3:
            statusMessage = getOfflineMessage();
            break;
        case 4:
            statusMessage = getNotFoundMessage();
            break;
        case 5:
        	statusMessage = getTruncatedMessage();
        	break;
        default:
            throw new IllegalStateException("Unknown result code " + searchResult.getResultCode());
        }
        searchedItems = collectItems(this.relatedStudies);
    }
    
    /**
     * An unsuccessful search returns false without adding a message. A successful one adds a
     * reason to the status before returning false.
     */
    public boolean hasLoadableData() {
        if (!isSearchSuccessful()) {
            return false;
        }
        if (relatedStudies == null || relatedStudies.isEmpty()) {
            appendMessage("Did not find any related series");
            return false;
        } else if (searchedItems == null || searchedItems.isEmpty()) {
            appendMessage("Did not find any data to load");
            return false;
        } else {
            return true;
        }
    }
    
    public final String getStatusMessage() {
        return statusMessage;
    }
    
    public final void logSearchSuccess() {
        getLogger().printDebug("Search succeeded: related study list = " + relatedStudies);
    }

    public void checkStudiesLoaded() {
        if (relatedStudies == null) {
            throw new IllegalStateException("attempt to load studies after failed search");
        }
    }
    
    /**
     * This gathers the series maps of every study into one list, or returns null when there are no
     * studies. Each element must be a StudySet, or the cast throws.
     */
    public final List collectSeries() {
        if (relatedStudies == null) {
            return null;
        } else {
            List result = new ArrayList();
            Iterator iter = relatedStudies.iterator();
            while (iter.hasNext()) {
                StudySet study = (StudySet) iter.next();
                result.addAll(study.getSeriesMap().values());
            }
            return result;
        }
    }
    
    public final List getSearchedItems() {
        return Collections.unmodifiableList(searchedItems);
    }
    
    public final Debug getLogger() {
        return logger;
    }
    
    public final SearchModel getLoadContext() {
        return model;
    }
    
    public final String getResultMessage() {
        return searchResult.getMessage();
    }
    
    /**
     * Only code 0 counts as success, so partial (1) or truncated (5) results make hasLoadableData
     * return false.
     */
    public final boolean isSearchSuccessful() {
        return searchResult.getResultCode() == 0;
    }

    /**
     * Messages are joined with newlines; for example, adding "A" and then "B" gives "A\nB".
     */
    public final void appendMessage(String message) {
        if (statusMessage == null) {
            statusMessage = message;
        } else {
            statusMessage += "\n" + message;
        }
    }
}
