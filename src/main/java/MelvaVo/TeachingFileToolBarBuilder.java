/*
 * Fills the teaching-file viewer's toolbar from the base builder's actions, overriding the base
 * groups with its own. The PACS items come first, then the main and markup items, the compression
 * and text-overlay view items, the layout group, and the invert and reset tools.
 */
package MelvaVo;

import javax.swing.JToolBar;

public class TeachingFileToolBarBuilder extends ToolBarBuilderBase {
    
    public TeachingFileToolBarBuilder(ViewerFrame frame) {
        super(frame);
    }

    @Override
    public void addBaseItems(JToolBar toolBar) {
        // The order of these calls sets the order of the groups on the toolbar.
        addExtraItems(toolBar);
        addMainItems(toolBar);
        addMarkupItems(toolBar);
        addViewItems(toolBar);
        addOverlayItems(toolBar);
        addToolItems(toolBar);
    }
    
    @Override
    public void addViewItems(JToolBar toolBar) {
        toolBar.add(new ToolbarButton(compressionRatioAction));
        toolBar.add(createCompressionComponent());
        toolBar.addSeparator();
        toolBar.add(new ToolbarButton(textOverlayAction));
        toolBar.addSeparator();
    }

    @Override
    public void addOverlayItems(JToolBar toolBar) {
        addToolbarItems(ToolBarItem.LAYOUT, toolBar);
    }

    @Override
    public void addToolItems(JToolBar toolBar) {
        toolBar.add(new ToolbarButton(invertAction));
        toolBar.addSeparator();
        toolBar.add(new ToolbarButton(resetAction));
    }

    @Override
    public void addExtraItems(JToolBar toolBar) {
        addToolbarItems(ToolBarItem.PACS, toolBar);
    }
    
}
