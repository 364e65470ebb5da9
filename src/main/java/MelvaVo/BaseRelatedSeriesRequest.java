/*
 * A deprecated search task that looks for every series related to a list of series UIDs. It turns
 * each search outcome into a message for the user. performSearch builds one request from the load
 * context, adds a single RelatedSeriesQuery that carries the UIDs and the debug flag, runs it and
 * returns the request. Each message getter logs an error that includes the UID list and returns a
 * shorter text.
 */
package MelvaVo;

import com.syrobex.lib.logging.Debug;

import java.util.List;

@Deprecated
public abstract class BaseRelatedSeriesRequest extends RelatedSearchTask
{
   /**
    * Kept as given and joined into log and message strings, so a null list appears as "null".
    */
   public final List seriesUids;
   public final boolean debug;

   public BaseRelatedSeriesRequest( SearchModel model, List ids, boolean b, Debug debug_ )
   {
      super( model, debug_ );
      seriesUids = ids;
      debug = b;
   }

   @Override
   public SearchRequest performSearch() {
      getLogger().printTrace("In BaseRelatedSeriesRequest. Searching all related series for series UIDs " + seriesUids);
      final SearchRequest request = getLoadContext().newRequest();
      final RelatedSeriesQuery query = new RelatedSeriesQuery(seriesUids, debug);
      request.addQuery(query);
      request.execute();
      return request;
   }

   @Override
   public String getFailureMessage() {
      getLogger().printError("Search for related series " + seriesUids + " never started (this should not be possible!!)");
      return "Search did not start.";
   }

   @Override
   public String getPartialResultMessage() {
      String partialMessage = getResultMessage();
      getLogger().printError("Search for related series " + seriesUids + " failed: " + partialMessage);
      return "Search failed: " + partialMessage;
   }

   /**
    * Ambiguous results are reported the same way as partial results, error log included.
    */
   @Override
   public String getAmbiguousMessage() { return getPartialResultMessage(); }

   @Override
   public String getTruncatedMessage() {
      getLogger().printError( "Search for related series " + seriesUids + " failed: too many results found" );
      return "Too many related series found for series " + seriesUids + ".";
   }

   @Override
   public String getNotFoundMessage() {
      getLogger().printError( "Search for related series " + seriesUids + " cancelled (this should not be possible!!)" );
      return "Search cancelled.";
   }

   @Override
   public String getOfflineMessage() {
      getLogger().printError( "Search for related series " + seriesUids + " failed: search action is unsupported. (Is the PACS pre-2-5-2?)");
      return "Search failed: incompatible PACS.";
   }
}
