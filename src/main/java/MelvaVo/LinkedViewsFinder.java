package MelvaVo;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
  * Implementation of LinkedViewFinder that returns a list of preselected FilmBoxes if the specified FilmBox
  * has been preselected.
  */
public class LinkedViewsFinder implements LinkedViewFinder
{
    @Override
    public List findLinkedViews( FilmBox filmBox )
    {
        Viewer viewer = (Viewer) filmBox.getContext();
        ToolContext predicate = viewer;

        MultipleSelectionHandler preselectedViews = SynchronizedToolFeature.getMultipleSelection( predicate );

        ImmutableSet imageViews = preselectedViews.getSelectedSeriesViews();

        // A box outside the current multiple selection links to nothing. A selected box gets a
        // mutable copy of the whole selection, itself included.
        if( imageViews.contains( filmBox ) )
            return new ArrayList( imageViews );
        else
            return Collections.EMPTY_LIST;

    }
}
