/*
 * Preferences pane with two pairs of radio buttons: whether a series layout change repeats on all
 * monitors or only on the selected one, and whether key images show in the current layout or all
 * tiled. Stored values are read into the buttons while the pane is built, and applyChanges writes
 * the selections back to the same preference node.
 */
package MelvaVo;

import Viewer.Preferences.SeriesMonitorLayoutPolicy;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class SeriesLayoutPreferencesPane extends ConfigPanel
{
    private final JRadioButton repeatAllButton = new JRadioButton(
        PreferencesMessages.getMessage("SeriesLayoutPreferencesPane.SeriesLayout.RadioButton.ReapeatOnAllMonitors.Label")); //$NON-NLS-1$
    private final JRadioButton selectedMonitorButton = new JRadioButton(
        PreferencesMessages.getMessage("SeriesLayoutPreferencesPane.SeriesLayout.RadioButton.SelectedMonitor.Label")); //$NON-NLS-1$

    private final JRadioButton currentLayoutButton = new JRadioButton(
        PreferencesMessages.getMessage("SeriesLayoutPreferencesPane.SeriesLayout.RadioButton.CurrentImageLayout.Label")); //$NON-NLS-1$
    private final JRadioButton allKeyImagesButton = new JRadioButton(
        PreferencesMessages.getMessage("SeriesLayoutPreferencesPane.SeriesLayout.RadioButton.AllKeyImageTiled.Label")); //$NON-NLS-1$

    public SeriesLayoutPreferencesPane(PreferenceNodeInterface node)
    {
        super(PreferencesMessages.getMessage("SeriesLayoutPreferencesPane.PreferencesPane.Title"), node); //$NON-NLS-1$
    }

    @Override
    public void buildContents()
    {
        // Each ButtonGroup makes its pair mutually exclusive, so after loading one button of each
        // pair is set.
        ButtonGroup policyGroup = new ButtonGroup();
        policyGroup.add(this.repeatAllButton);
        policyGroup.add(this.selectedMonitorButton);

        // Loading comes before the buttons are added, so the pane first appears with the stored
        // choice.
        this.loadLayoutPolicy();
        this.addComponent(new JLabel(PreferencesMessages
                .getMessage("SeriesLayoutPreferencesPane.ChangeSeriesLayout.Label"))); //$NON-NLS-1$
        this.addComponent(this.repeatAllButton);
        this.addComponent(this.selectedMonitorButton);

        ButtonGroup displayGroup = new ButtonGroup();
        displayGroup.add(this.currentLayoutButton);
        displayGroup.add(this.allKeyImagesButton);

        this.loadKeyImageDisplay();
        // A 7-pixel vertical gap separates the two groups.
        this.addComponent(Box.createVerticalStrut(7));
        this.addComponent(new JLabel(PreferencesMessages
                .getMessage("SeriesLayoutPreferencesPane.KeyImagesDefaultDisplay.Label"))); //$NON-NLS-1$
        this.addComponent(this.currentLayoutButton);
        this.addComponent(this.allKeyImagesButton);
    }

    private void loadLayoutPolicy()
    {
        SeriesMonitorLayoutPolicy selected = AppearancePreferenceStore.getSeriesMonitorLayoutPolicy(this.getNode());
        switch (selected)
        {
            case SELECTED:
                this.selectedMonitorButton.setSelected(true);
                break;
            // Any policy other than SELECTED, including REPEAT, selects the repeat-on-all-monitors
            // button.
            default:
                this.repeatAllButton.setSelected(true);
        }
    }

    private void loadKeyImageDisplay()
    {
        // Both buttons are set explicitly; e.g. tile true selects all key images tiled and clears
        // current layout.
        boolean tile = AppearancePreferenceStore.isKeyImagesTile(this.getNode());
        this.allKeyImagesButton.setSelected(tile);
        this.currentLayoutButton.setSelected(!tile);
    }

    private SeriesMonitorLayoutPolicy getSelectedPolicy()
    {
        if (this.selectedMonitorButton.isSelected())
        {
            return SeriesMonitorLayoutPolicy.SELECTED;
        }

        // Reverse of loadLayoutPolicy: anything but the selected-monitor button maps to REPEAT.
        return SeriesMonitorLayoutPolicy.REPEAT;
    }

    @Override
    public void applyChanges()
    {
        // Both settings are written on every apply, whether or not they changed.
        AppearancePreferenceStore.setSeriesMonitorLayoutPolicy(this.getNode(), this.getSelectedPolicy());
        AppearancePreferenceStore.setKeyImagesTile(this.getNode(), this.allKeyImagesButton.isSelected());
    }

}
