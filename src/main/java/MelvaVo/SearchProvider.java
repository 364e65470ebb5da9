/*
 * Supplies the search keys for applet search and related-series search.
 */
package MelvaVo;

public interface SearchProvider
{
   static final String APPLET_SEARCH = "appletsearch";

   static final String RELATED_SERIES_SEARCH = "relatedSeriesSearch";

   String getAppletSearchKey();

   String getRelatedSeriesSearchKey();
}
