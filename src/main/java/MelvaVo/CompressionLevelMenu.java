/*
 * Popup menu whose items are rebuilt each time it is shown. The items run from half the selected
 * image's compression ratio down to lossless, and each is bound to an ImageQualityAction given a
 * received-to-decoded size fraction.
 */
package MelvaVo;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class CompressionLevelMenu extends JPopupMenu
{
    private ToolContext viewer;
    
    public CompressionLevelMenu(ToolContext viewer)
    {
        super(Messages.getString("CompressionLevelMenu.SeriesCompressionLevels.Menu.Label"));
        this.viewer = viewer;
    }
    
    /*
     * Rebuilt each time the menu is shown, from the currently selected image.
     */
    private void buildItems()
    {
        removeAll();
        setBorder(BorderFactory.createTitledBorder
            (Messages.getString("CompressionLevelMenu.CompressionLevels.Border.Title")));
        // The received size over the decoded size of the current image: 0.05 for a 20 : 1 image.
        double compressionRatio = 
            1 / viewer.getImageLayout().getSelectedSeriesView().getCurrentView().getAnnotationModel().getCompressionRatio();
        // Each pass doubles the fraction and labels the item with its rounded inverse; the first
        // value that rounds to 1 or less becomes the lossless item and ends the loop. From 20 : 1
        // the items are 10 : 1, 5 : 1, 3 : 1 (2.5 rounds up), then lossless at 0.8. A lossless
        // image starts at 1, goes to 2 and gives only the lossless item.
        for(int i = 0; i <= 10; i++)
        {
            compressionRatio *= 2;
            int denominator = (int)Math.round(1/compressionRatio);
            if(denominator > 1)
            {
                add(new ActionMenuItem("COMPRESSION-RATIO-LEVEL",
                    MessageFormat.format("{0} : 1", Integer.valueOf(denominator)),
                    IconLoader.getIcon("compression-level.png"), 0,
                    new ImageQualityAction(viewer, compressionRatio)));
            }
            else
            {
                add(new ActionMenuItem("COMPRESSION-RATIO-LEVEL",
                    Messages.getString("CompressionLevelMenu.SeriesToLossless.MenuItem.Label"),
                    IconLoader.getIcon("compression-level.png"), 0,
                    new ImageQualityAction(viewer, compressionRatio)));
                break;
            }
        }
        addSeparator();
        // Uses the fraction the loop stopped at, which is 0.8 in the 20 : 1 case.
        add(new ActionMenuItem("COMPRESSION-RATIO-LOSSLESS",
            Messages.getString("CompressionLevelMenu.SelectedImageToLossless.MenuItem.Label"),
            IconLoader.getIcon("compression-onetoone.png"), 0,
            new ImageQualityAction(viewer, compressionRatio)));
    }
    
    @Override
    public void show(Component invoker, int x, int y)
    {
        buildItems();
        // Fresh items are made on each show, so the tree UI update gives them the current look and
        // feel before the menu appears.
        SwingUtilities.updateComponentTreeUI(this);
        super.show(invoker, x, y);
    }
}
