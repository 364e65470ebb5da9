package GuiUtilities.Util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Builds the composite screen of the physical screens, ordered left to right, then top to bottom.
 */
public final class CompositeScreenBuilder
{
    private CompositeScreenBuilder()
    {
    }

    public static CompositeScreen build(ScreenElement[] screens)
    {
        ScreenElement[] ordered = screens.clone();
        // Sorted by left edge, then by top edge; screens sharing a left edge go top to bottom. The
        // caller's array keeps its order.
        Arrays.sort(ordered, new Comparator<ScreenElement>()
        {
            public int compare(ScreenElement a, ScreenElement b)
            {
                int byX = Integer.compare(a.getBounds().x, b.getBounds().x);
                return byX != 0 ? byX : Integer.compare(a.getBounds().y, b.getBounds().y);
            }
        });
        return new CompositeScreen(ordered);
    }
}
