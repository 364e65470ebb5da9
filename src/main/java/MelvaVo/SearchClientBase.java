package MelvaVo;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A search request that a client sends to the server: executing it runs each query as the
 * client's search action, until one does not succeed.
 */
public abstract class SearchClientBase extends SearchRequest
{
   public abstract void cancel() throws IOException;

   public abstract SearchRequest createRequest(Set studies, boolean loadOtherViews);

   public abstract void performSearch();

   public abstract SearchProvider getSearchAction();

   public abstract void setSearchAction(SearchProvider searchAction);

   @Override
   public abstract List getResults();

   @Override
   public void execute()
   {
      // Each query becomes the search action in turn before performSearch. The first nonzero
      // result code stops the loop, so later queries are skipped and that code remains the
      // request's result.
      for (Iterator it = getQueries().iterator(); it.hasNext(); )
      {
         setSearchAction((SearchProvider) it.next());
         performSearch();
         if (getResultCode() != 0)
         {
            break;
         }
      }
   }
}
