/*
 * Settings panel that shows and edits one series' view options: the image layout grid, colour map,
 * interpolation, cursor location, window level, overlays and view position. onActivate builds the
 * widgets and places them in five grid-bag columns. onDeactivate loads the current series into
 * them, and onRefresh writes the widgets back into the series. setSeries uses these to save the
 * old series before switching and then load the new one. The layout button opens a LayoutDialog
 * that reads and writes the grid size through the IntIndexMap methods.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.LabeledSeparator;

import Viewer.Layout.Grid;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class SeriesDisplayPanel extends TitledPanel implements IntIndexMap, ActionListener
{

    private SeriesViewDescription series;
    private JButton layoutButton;
    private JLabel layoutLabel;
    private ModalityPropertiesEditor windowLevelOptions;
    private ViewerSettingsPanel imageOptions;
    private ViewPositionPanel extraOptions;
    private JPanel overlayPanel;

    public SeriesDisplayPanel(PanelModel model, LayoutProtocol controller)
    {
        super("Series Display", model, controller);
    }

    public void setSeries(SeriesViewDescription series)
    {
        // Saves pending edits into the previous series first; onRefresh returns early when no
        // series has been set yet.
        this.onRefresh();
        this.series = series;
        // Loading needs onActivate to have run and series to be non-null, because
        // updateLayoutButton reads the grid size.
        this.onDeactivate();
    }

    @Override
    public void onActivate()
    {
        layoutLabel = new JLabel("Image layout");
        layoutLabel.setHorizontalAlignment(SwingConstants.CENTER);

        layoutButton = new JButton();
        layoutButton.setAlignmentX(0.5f);
        layoutButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        layoutButton.setHorizontalTextPosition(SwingConstants.CENTER);
        layoutButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        layoutButton.addActionListener(this);

        // The three editors must exist before the addOptionRow calls below read their labels and
        // fields.
        imageOptions = new ViewerSettingsPanel();
        windowLevelOptions = new ModalityPropertiesEditor(controller);
        extraOptions = new ViewPositionPanel();

        BorderLayout buttonsLayout = new BorderLayout();
        buttonsLayout.setVgap(5);

        final JPanel buttonsPanel = new JPanel(buttonsLayout);

        JPanel layoutPanel = new JPanel(new GridLayout(1, 1));
        layoutPanel.add(buttonsPanel);

        // Six rows: colour map, interpolation and cursor location, then the window-level separator
        // and its window and centre rows.
        final JPanel rightPanel = new JPanel(new GridLayout(6, 1));

        JPanel overlayOptionsPanel = new JPanel();
        overlayOptionsPanel.setLayout(new BoxLayout(overlayOptionsPanel, BoxLayout.Y_AXIS));

        buttonsPanel.add(BorderLayout.CENTER, layoutLabel);
        buttonsPanel.add(BorderLayout.SOUTH, layoutButton);
        buttonsPanel.add(BorderLayout.NORTH, Box.createVerticalStrut(10));

        addOptionRow(rightPanel, imageOptions.getColourMapLabel(), imageOptions.getColourMapCombo());
        addOptionRow(rightPanel, imageOptions.getInterpolationLabel(), imageOptions.getInterpolationCombo());

        addOptionRow(rightPanel, imageOptions.getCursorLocationLabel(), imageOptions.getCursorLocationCombo());

        addWindowLevelOptions(rightPanel);

        // Creates overlayPanel, so it must run before overlayPanel is added on the next line.
        addOverlayOptions();
        overlayOptionsPanel.add(overlayPanel);
        overlayOptionsPanel.add(extraOptions);

        // Layout all the separate panels to the proper cells

        GridBagLayout gridbag = new GridBagLayout();
        // One constraints object is reused for all five components, so any field not set again
        // carries over: the 5-pixel insets apply to every cell, and weighty stays 1 after the
        // first separator.
        GridBagConstraints gc = new GridBagConstraints();
        setLayout(gridbag);

        // image layout
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridheight = 2;
        gc.gridwidth = 1;
        // Columns 0 to 4 hold the layout button, a separator, the options, a separator and the
        // overlays; weightx of 1, 1, 2, 1, 1 gives the options column 2/6 of any extra width.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.insets = new Insets(5, 5, 5, 5);
        add(buttonsPanel);
        gridbag.setConstraints(buttonsPanel, gc);

        // separator
        JSeparator ver1 = new JSeparator(SwingConstants.VERTICAL);
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridheight = 2;
        gc.gridwidth = 1;
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        add(ver1);
        gridbag.setConstraints(ver1, gc);

        // options
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridx = 2;
        gc.gridy = 0;
        gc.gridheight = 2;
        gc.weightx = 2;
        add(rightPanel);
        gridbag.setConstraints(rightPanel, gc);

        // separator
        JSeparator ver2 = new JSeparator(SwingConstants.VERTICAL);
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.CENTER;
        gc.gridheight = 2;
        gc.gridwidth = 1;
        gc.gridx = 3;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        add(ver2);
        gridbag.setConstraints(ver2, gc);

        // overlay and position options
        gc.fill = GridBagConstraints.HORIZONTAL;
        // Horizontal fill with the carried-over CENTER anchor keeps this column at its preferred
        // height, centred vertically in its cell.
        gc.gridheight = 2;
        gc.gridwidth = 1;
        gc.gridx = 4;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        add(overlayOptionsPanel);
        gridbag.setConstraints(overlayOptionsPanel, gc);
    }

    public void addOptionRow(JPanel panel, JComponent rowDescriptor, JComponent row)
    {
        // Two equal columns: descriptor on the left, editor on the right.
        JPanel rowPanel = new JPanel(new GridLayout(1, 2));

        rowPanel.add(rowDescriptor);
        rowPanel.add(row);

        panel.add(rowPanel);
    }

    public void addWindowLevelOptions(JPanel panel)
    {
        panel.add(new LabeledSeparator(" Window Level Properties"));

        addOptionRow(panel, windowLevelOptions.getWindowLabel(), windowLevelOptions.getWindowField());
        addOptionRow(panel, windowLevelOptions.getCentreLabel(), windowLevelOptions.getCentreField());
    }

    public void addOverlayOptions()
    {
        overlayPanel = new JPanel();
        // Three rows: the separator and two overlay rows.
        overlayPanel.setLayout(new GridLayout(3, 1));

        overlayPanel.add(new LabeledSeparator(" Overlay Options"));
        addOptionRow(overlayPanel, imageOptions.getTextOverlayCheck(), imageOptions.getTextOverlayCheck());
        addOptionRow(overlayPanel, imageOptions.getOrientationCheck(), imageOptions.getOrientationCheck());
    }

    @Override
    public void onDeactivate()
    {
        updateLayoutButton();
        imageOptions.loadSettings(series);
        extraOptions.loadPosition(series);
        windowLevelOptions.loadSettings(series);
    }

    private void updateLayoutButton()
    {
        // Text and icon both come from one Grid built from the series' grid size, so they match.
        Grid currentGrid = new Grid(series.getGridSize());
        layoutButton.setText(currentGrid.toString());
        layoutButton.setIcon(GridIconFactory.blackOnWhiteIcon(currentGrid));
    }

    @Override
    public int lookupFirst(int index)
    {
        // The index is ignored: this returns the row count, and lookupSecond returns the column
        // count.
        return series.getRows();
    }

    @Override
    public int lookupSecond(int index)
    {
        return series.getColumns();
    }

    @Override
    public void storeSecond(int value1, int value2)
    {
        // This slot cannot be written; every call throws.
        throw new IllegalStateException();
    }

    @Override
    public void storeThird(int value1, int value2)
    {
        // value1 and value2 become the grid dimensions in that order, and the button is redrawn at
        // once to show them.
        series.setGridDimensions(value1, value2);
        updateLayoutButton();
    }

    @Override
    public void onRefresh()
    {
        if(series == null)
        {
            return;
        }

        imageOptions.saveSettings(series);
        windowLevelOptions.saveSettings(series);
        extraOptions.applyPosition(series);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == layoutButton)
        {
            // This frame is never made visible; it only serves as the dialog's parent and is
            // disposed once the LayoutDialog constructor returns.
            JFrame parent = new JFrame();
            GuiUtilities.centerWindowOnParent(model, parent);
            new LayoutDialog(parent, 1, this);
            parent.dispose();
        }
    }
}
