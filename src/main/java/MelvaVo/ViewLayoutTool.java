/*
 * Registers a provider at priority 700 among the viewer's tertiary items. On each request the
 * provider gives an image view a list holding one new SelectionOverlay for that view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import java.util.Collections;
import java.util.List;

public class ViewLayoutTool extends HelpView
{
    private static final int PRIORITY = 700;

    public ViewLayoutTool(Viewer viewer)
    {
        super(viewer.getContext());
        viewer.getViewerState().addTertiaryItem(createViewProvider(), PRIORITY);
    }

    private ImageItemProvider createViewProvider()
    {
        return new ImageItemProvider()
        {
            @Override
            public List getItems(ImageView view) {
                return Collections.singletonList(new SelectionOverlay(view));
            }
        };
    }
}
