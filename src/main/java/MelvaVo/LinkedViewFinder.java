/*
 * Contract for finding the views linked to a given FilmBox.
 */
package MelvaVo;

import java.util.List;

public interface LinkedViewFinder
{
    List findLinkedViews(FilmBox viewcontainer);
}
