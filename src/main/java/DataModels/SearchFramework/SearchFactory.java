package DataModels.SearchFramework;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

/**
 * Creates a search callable.
 *
 */
public interface SearchFactory
{
    /**
     * Constant representing the lack of a result limit on a search.
     */
    public static final int UNLIMITED = -1;

    /**
     * Creates a search callable from a search match and a limit on the
     * number of results.
     *
     * @param match The {@link Match} to search against.
     * @param resultsLimit The maximum number of search results returned.
     * @return The {@link CancellableCallable} ready for execution.
     */
    public CancellableCallable create(Match match, int resultsLimit);

}
