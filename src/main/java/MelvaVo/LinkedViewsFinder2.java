package MelvaVo;

import java.util.List;

/**
 * Linked views are exactly those in the source view's link group.
 */
public class LinkedViewsFinder2
   implements LinkedViewFinder
{
   public LinkedViewsFinder2()
   {
   }

   @Override
   public List findLinkedViews( FilmBox src )
   {
      return src.getLinkGroup().getLinkedViews();
   }
}
