package MelvaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A search request: its criteria and queries, and once executed its result. A plain request has
 * no client to send it to, so executing it leaves it unstarted (result code -1); a search client
 * (SearchClientBase) runs its queries.
 */
public class SearchRequest implements SearchResult
{
   private final List criteria = new ArrayList();
   private final List queries = new ArrayList();
   /**
    * Stays 0 unless set.
    */
   private int resultLimit;
   private boolean loadOtherViews;
   /**
    * Stays -1 (not started) until a search client sets a code.
    */
   private int resultCode = -1;
   private String statusMessage;

   public void addCriterion(SearchCriterion criterion)
   {
      criteria.add(criterion);
   }

   public List getCriteria()
   {
      // This is the live list, and callers adding to it change the request.
      return criteria;
   }

   public void setResultLimit(int resultLimit)
   {
      this.resultLimit = resultLimit;
   }

   public int getResultLimit()
   {
      return resultLimit;
   }

   public void setLoadOtherViews(boolean loadOtherViews)
   {
      this.loadOtherViews = loadOtherViews;
   }

   public boolean isLoadOtherViews()
   {
      return loadOtherViews;
   }

   public void addQuery(SearchProvider query)
   {
      queries.add(query);
   }

   public List getQueries()
   {
      return queries;
   }

   /**
    * A plain request does nothing here, so its result code stays -1.
    */
   public void execute()
   {
   }

   public List getResults()
   {
      // A plain request returns null, not an empty list, and getRelatedStudies passes that null
      // on.
      return null;
   }

   @Override
   public List getRelatedStudies()
   {
      return getResults();
   }

   @Override
   public int getResultCode()
   {
      return resultCode;
   }

   public void setResultCode(int resultCode)
   {
      this.resultCode = resultCode;
   }

   public String getStatusMessage()
   {
      return statusMessage;
   }

   public void setStatusMessage(String statusMessage)
   {
      this.statusMessage = statusMessage;
   }

   @Override
   public String getMessage()
   {
      // This returns the same field as getStatusMessage.
      return statusMessage;
   }
}
