/*
 * Answers linked-view queries with the views of the source film box's link group.
 */
package MelvaVo;

import java.util.List;

public class LinkGroupViewsFinder
   implements LinkedViewFinder
{
   public LinkGroupViewsFinder()
   {
   }

   @Override
   public List findLinkedViews( FilmBox src )
   {
      return src.getLinkGroup().getLinkedViews();
   }
}
