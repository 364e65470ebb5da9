package MelvaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The link group of a film box: while the box is linked (its ViewportTool, set by the link menu's
 * Link and Link All), the linked film boxes of its viewing area; else the box alone.
 */
public class LinkGroup
{
    private final FilmBox view;

    public LinkGroup(FilmBox view)
    {
        this.view = view;
    }

    public List getLinkedViews()
    {
        // An unlinked box is its own group, even while other boxes are linked.
        if (!BaseTool.getViewportTool(view).isLinked())
        {
            return Collections.singletonList(view);
        }
        List linked = new ArrayList();
        // The result is a new list of every linked box of the area, in series-view order; each
        // series view must be a FilmBox or the cast fails.
        for (Iterator it = view.getViewingArea().getSeriesViews().iterator(); it.hasNext();)
        {
            FilmBox filmBox = (FilmBox) it.next();
            if (BaseTool.getViewportTool(filmBox).isLinked())
            {
                linked.add(filmBox);
            }
        }
        return linked;
    }
}
