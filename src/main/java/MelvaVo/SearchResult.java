package MelvaVo;

import java.util.List;

/**
 * The outcome of a search: its result code (-1 not started, 0 success, other codes failures as
 * the search client sets them), the studies found and the status message.
 */
public interface SearchResult
{
   int getResultCode();

   /**
    * This may be null, as it is for a plain SearchRequest.
    */
   List getRelatedStudies();

   String getMessage();
}
