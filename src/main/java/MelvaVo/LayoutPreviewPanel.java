/*
 * Wraps an image thumbnail preview in a two-row grid bag panel, with a fixed "Preview:" label
 * above a preview that takes all spare space, and forwards enable flags to the preview.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LayoutPreviewPanel implements PanelHost
{
    private final ImageThumbnailPanel preview;

    public LayoutPreviewPanel(ToolContext context)
    {
        this.preview = new ImageThumbnailPanel(context);
    }

    @Override
    public JComponent getPanel()
    {
        // A new panel is built on each call around the same preview; a Swing component has one
        // parent, so the latest panel takes it over.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagBuilder bag = new GridBagBuilder();
        panel.add(new JLabel("Preview:"),
            bag.setLocation(0, 0).setInsets(2, 2, 2, 2)
                    .setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
        panel.add(this.preview,
            bag.setLocation(0, 1).setInsets(2, 2, 2, 2)
                    .setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
        return panel;
    }

    @Override
    public void setControlsEnabled(boolean imagesLoaded, boolean presetsChanged)
    {
        this.preview.setDisplayOptions(imagesLoaded, presetsChanged);
    }

}
