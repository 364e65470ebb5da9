/*
 * Lets the user pick a viewer grid layout, for images or, when series mode is on, for series, and
 * writes each choice to the LayoutSource as soon as it is made. The constructor first records the
 * LayoutSource's prior and current grids. It then builds the mode radio buttons, a 5x5 panel of
 * preset grid buttons and row/column spinners, and shows the dialog. Preset clicks, mode switches
 * and Ok all pass through applySelection, which writes only when the size differs and keeps the
 * spinners in step. Cancel writes back the recorded grids, and a static flag keeps a second
 * instance from showing while one is open.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Layout.Grid;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Registered as its own action and mouse listener; the handlers tell event sources apart by action
 * command or by component identity.
 */
public class GridSelectionDialog extends EnhancedDialog implements ActionListener, MouseListener
{
    /**
     * Doubles as the Ok button's action command, which actionPerformed matches before anything
     * else; the cancel label works the same way.
     */
    private final static String okLabel = "Ok";
    private final static String cancelLabel = "Cancel";

    /**
     * Fixes the preset button panel at 5 by 5, giving 25 buttons from 1x1 up to 5x5; these do not
     * bound the spinners.
     */
    private final static int defaultRows = 5;
    private final static int defaultColumns = 5;

    /**
     * Spinner bounds, stepped by gridStep; addSpinners clamps starting values that fall outside
     * this range.
     */
    private final static int maxGridSize = 10;
    private final static int minGridSize = 1;

    private final static int gridStep = 1;

    private JRadioButton seriesButton;
    private JRadioButton imageButton;

    private JSpinner columnsSpinner;
    private JSpinner rowsSpinner;
    private SpinnerNumberModel columnsModel;
    private SpinnerNumberModel rowsModel;

    private JButton okButton;
    private JButton cancelButton;

    /**
     * False whenever seriesMode is false, so without series mode the image button starts selected.
     */
    private final boolean initiallySeries;
    private final boolean seriesMode;

    private final LayoutSource layoutSource;
    /**
     * Snapshots taken before any edit; cancel hands both back to layoutSource to undo the changes
     * applied live.
     */
    private final Grid initialImageGrid;
    private final Grid initialSeriesGrid;

    /**
     * Static, so every instance in the process shares it: show sets it and dispose clears it.
     */
    private static boolean dialogShowing = false;

    public GridSelectionDialog(JFrame parent, boolean initiallySeries, final boolean seriesMode, final LayoutSource layoutSource)
    {
        super(parent, seriesMode ? "Layout" : "Image Layout", false);

        this.seriesMode = seriesMode;
        this.initiallySeries = this.seriesMode && initiallySeries;
        this.layoutSource = layoutSource;

        // Must run before any applySelection call, because choices are written to layoutSource
        // immediately.
        initialSeriesGrid = getSeriesGrid();
        initialImageGrid = getImageGrid();

        JPanel cp = new JPanel(new BorderLayout());
        cp.setBorder(new EmptyBorder(8, 8, 8, 8));
        setContentPane(cp);

        // Order matters: addSpinners reads imageButton.isSelected() through computeCurrentSize, so
        // the radio buttons must exist first or a NullPointerException follows.
        addLayoutTypeButtons(cp);
        buildCenterPanel(cp);
        addOkCancelButtons(cp);

        pack();
        setResizable(false);
        GuiUtilities.centerWindowOnMouseScreen(this);
        // The dialog shows itself from the constructor, so creating an instance is enough to
        // display it.
        show();
    }

    private void addLayoutTypeButtons(JPanel cp)
    {
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(8, 8, 8, 8));

        Border etchedBorder = new EtchedBorder();
        Border emptyBorder = new EmptyBorder(5, 5, 5, 5);

        seriesButton = new JRadioButton("Series Layout");
        seriesButton.setIcon(IconLoader.getIcon("series-layout.png"));
        seriesButton.addActionListener(this);
        seriesButton.setBorder(new CompoundBorder(etchedBorder, emptyBorder));
        seriesButton.setHorizontalAlignment(SwingConstants.CENTER);

        imageButton = new JRadioButton("Image Layout");
        imageButton.setIcon(IconLoader.getIcon("image-layout.png"));
        imageButton.addActionListener(this);
        imageButton.setBorder(new CompoundBorder(etchedBorder, emptyBorder));
        imageButton.setHorizontalAlignment(SwingConstants.CENTER);

        // The selected button gets the enabled colour and a painted border and the other is
        // dimmed, the same styling actionPerformed reapplies on a switch.
        if (initiallySeries)
        {
            seriesButton.setSelected(true);
            seriesButton.setBorderPainted(true);
            seriesButton.setForeground(SyrobexTheme.getInfoEnableFontColor());
            imageButton.setForeground(SyrobexTheme.getInfoDisableFontColor());
            imageButton.setBorderPainted(false);
        }
        else
        {
            imageButton.setSelected(true);
            imageButton.setBorderPainted(true);
            imageButton.setForeground(SyrobexTheme.getInfoEnableFontColor());
            seriesButton.setForeground(SyrobexTheme.getInfoDisableFontColor());
            seriesButton.setBorderPainted(false);
        }
        // Without series mode the buttons are built but never grouped or added, so imageButton
        // stays selected and every choice goes to the current grid.
        if (seriesMode)
        {
            ButtonGroup bg = new ButtonGroup();
            bg.add(seriesButton);
            bg.add(imageButton);

            Box hBox = new Box(SwingConstants.HORIZONTAL);
            hBox.add(Box.createGlue());
            hBox.add(seriesButton);
            hBox.add(Box.createGlue());
            hBox.add(imageButton);
            hBox.add(Box.createGlue());

            panel.setLayout(new BorderLayout());
            panel.add(BorderLayout.CENTER, hBox);
            cp.add(BorderLayout.NORTH, panel);
        }
    }

    private void buildCenterPanel(JPanel cp)
    {
        JPanel p = new JPanel(new BorderLayout());

        addGridButtons(p);
        addSpinners(p);
        cp.add(BorderLayout.CENTER, p);
    }

    private void addGridButtons(JPanel p)
    {
        JPanel gp = new JPanel(new GridLayout(defaultRows, defaultColumns));
        gp.setBorder(new EmptyBorder(8, 8, 8, 8));

        for (int r = 1; r <= defaultRows; r++)
		{
            for (int c = 1; c <= defaultColumns; c++)
			{
                // For example r=3, c=4 gives "3x4", used both as the border title and as the
                // action command that actionPerformed parses back.
                String cmd = r + "x" + c;
                JButton button = new JButton(GridIconFactory.blackOnWhiteIcon(new Grid(r, c)));
                button.setBorder(new TitledBorder(new EtchedBorder(), cmd));
                button.setCursor(new Cursor(Cursor.HAND_CURSOR));
                button.setActionCommand(cmd);
                button.addActionListener(this);
                // The mouse listener lets a double-click on a preset confirm the dialog.
                button.addMouseListener(this);
                gp.add(button);
            }
        }
        p.add(BorderLayout.NORTH, gp);
    }

    private void addSpinners(JPanel p)
    {
        // Clamps the current size into 1..10, so a 12-column layout starts at 10 and a computed 0
        // rows starts at 1.
        columnsModel = new SpinnerNumberModel(Math.max(minGridSize, Math.min(maxGridSize, getColumnCount())), minGridSize, maxGridSize, gridStep);
        rowsModel = new SpinnerNumberModel(Math.max(minGridSize, Math.min(maxGridSize, getRowCount())), minGridSize, maxGridSize, gridStep);

        columnsSpinner = new JSpinner(columnsModel);
        rowsSpinner = new JSpinner(rowsModel);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        int row = 0;

        gbc.gridy = row++;
        gbc.gridheight = 10;
        gbc.gridwidth = 10;
        gbc.weightx = 0;
        gbc.insets = new Insets(1, 0, 1, 0);
        gbc.fill = GridBagConstraints.BOTH;

        JPanel s = new JPanel(gbl);
        s.setBorder(new EmptyBorder(0, 0, 8, 0));

        final JLabel rowsLabel = new JLabel("Rows :"); 
        rowsLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
        final JLabel columnsLabel = new JLabel("Columns :"); 
        columnsLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

        gbl.setConstraints(rowsLabel, gbc);
        s.add(rowsLabel);
        s.add(rowsSpinner);
        s.add(columnsLabel);
        s.add(columnsSpinner);
        p.add(BorderLayout.CENTER, s);
    }

    private void addOkCancelButtons(JPanel cp)
    {
        Box controlBox = new Box(SwingConstants.HORIZONTAL);
        controlBox.setBorder(new EmptyBorder(8, 8, 8, 8));

        controlBox.add(Box.createGlue());

        okButton = new JButton(okLabel);
        okButton.addActionListener(this);
        okButton.setActionCommand(okLabel);
        // Pressing Enter triggers Ok through the root pane's default button.
        getRootPane().setDefaultButton(okButton);

        cancelButton = new JButton(cancelLabel);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(cancelLabel);

        controlBox.add(okButton);
        controlBox.add(Box.createGlue());
        controlBox.add(cancelButton);
        controlBox.add(Box.createGlue());

        cp.add(BorderLayout.SOUTH, controlBox);
    }

    private Grid getSeriesGrid()
    {
        // The prior grid backs series layout and the current grid backs image layout.
        return layoutSource.getPriorGrid();
    }

    private Grid getImageGrid()
    {
        return layoutSource.getCurrentGrid();
    }

    /**
     * Both modes write only when the requested size differs, so choosing the active size again
     * makes no call on layoutSource. The spinners are set in every case so they show what was
     * chosen.
     */
    private void applySelection(int rows, int cols)
    {
        if (imageButton.isSelected())
        {
            Grid requestedGrid = new Grid(rows, cols);
            if (!getImageGrid().equals(requestedGrid))
            {
                applyImageGrid(requestedGrid);
            }
        }
        else if (seriesButton.isSelected())
        {
            Grid requestedGrid = new Grid(rows, cols);
            GridSize currentSize = computeCurrentSize();
            // Series mode compares the flattened size from computeCurrentSize rather than Grid
            // equality, because the prior grid holds the choice nested one level down.
            if (currentSize.getRows() != rows || currentSize.getColumns() != cols)
            {
                applySeriesGrid(requestedGrid);
            }
        }
        rowsSpinner.setValue(rows);
        columnsSpinner.setValue(cols);
    }

    private void applySeriesGrid(Grid requestedGrid)
    {
        // Wraps the requested grid as the only cell of a 1x1 grid; computeCurrentSize flattens it
        // back, so a requested 2x3 reads back as 2 rows and 3 columns.
        Grid grid = new Grid(1, 1);
        grid.setCell(0, 0, requestedGrid);
        layoutSource.setPriorGrid(grid);
    }

    private void applyImageGrid(Grid grid)
    {
        layoutSource.setCurrentGrid(grid);
    }

    private int getRowCount()
    {
        GridSize size = computeCurrentSize();
        return size.getRows();
    }

    private int getColumnCount()
    {
        GridSize size = computeCurrentSize();
        return size.getColumns();
    }

    /**
     * Image mode returns the current grid's size directly. Series mode treats each cell as a
     * nested grid, with null counted as 1x1. A row's width is the sum of its nested columns and
     * its height is its tallest nested grid. The result takes the widest row and the sum of row
     * heights, so an outer 1x2 holding a 2x2 cell and a null cell gives 2 rows, 3 columns.
     */
    private GridSize computeCurrentSize()
    {
        if (imageButton.isSelected())
        {
            return getImageGrid().getSize();
        }

        Grid grid = getSeriesGrid();
        GridSize size = grid.getSize();

        // Width starts at 1, so a series grid with no rows still reports one column; its height
        // stays 0, which addSpinners clamps to 1.
        int width = 1;
        int height = 0;

        for (int i = 0; i < size.getRows(); i++)
        {
            int colWidth = 0;
            int colHeight = 0;

            for (int j = 0; j < size.getColumns(); j++)
            {
                Grid cell = grid.getCell(i, j);
                colWidth += cell != null ? cell.getSize().getColumns() : 1;
                colHeight = Math.max(colHeight, cell != null ? cell.getSize().getRows() : 1);
            }
            width = Math.max(width, colWidth);
            height += colHeight;
        }
        
        // Height is passed first, then width.
        return new GridSize(height, width);
    }

    @Override
	public void ok()
    {
        // Reads the spinners, so typed or stepped values apply as well as preset clicks; the casts
        // rely on the number models holding Integer values.
        applySelection(((Integer)rowsSpinner.getValue()).intValue(), ((Integer)columnsSpinner.getValue()).intValue());
        dispose();
        // reset runs only after the dialog has been disposed.
        layoutSource.reset();
    }

    @Override
	public void cancel()
    {
        // Restores both snapshots together, discarding any changes applied while the dialog was
        // open.
        layoutSource.setGrids(initialSeriesGrid, initialImageGrid);
        dispose();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Ok and Cancel are matched by command first and the radio buttons by source; anything
        // else is treated as a preset grid command.
        if (e.getActionCommand().equals(okLabel))
        {
            ok();
        }
        else if (e.getActionCommand().equals(cancelLabel))
        {
            cancel();
        }
        else if (e.getSource() == seriesButton)
        {
            imageButton.setForeground(SyrobexTheme.getInfoDisableFontColor());
            imageButton.setBorderPainted(false);

            seriesButton.setForeground(SyrobexTheme.getInfoEnableFontColor());
            seriesButton.setBorderPainted(true);

            // The series button is already selected here, so the size is recomputed from the prior
            // grid; it matches that grid, so nothing is written and only the spinners update.
            applySelection(getRowCount(), getColumnCount());
        }
        else if (e.getSource() == imageButton)
        {
            seriesButton.setForeground(SyrobexTheme.getInfoDisableFontColor());
            seriesButton.setBorderPainted(false);

            imageButton.setForeground(SyrobexTheme.getInfoEnableFontColor());
            imageButton.setBorderPainted(true);

            applySelection(getRowCount(), getColumnCount());
        }
		else
		{
            String cmd = e.getActionCommand();
            // For example "2x3" splits into "2" and "3"; anything that is not exactly two positive
            // integers is ignored, parse failures included.
            String[] dim = cmd.split("x");
            if (dim.length == 2)
			{
                try
				{
                    int rows = Integer.parseInt(dim[0]);
                    int cols = Integer.parseInt(dim[1]);
                    if (rows > 0 && cols > 0)
					{
                        applySelection(rows, cols);
                    }
                }
				catch (NumberFormatException ex)
				{
                }
            }
        }
    }

    @Override
	public void show()
    {
        // prevent showing twice
        if (!dialogShowing)
		{
            super.show();
        }
        // Set even when the show was skipped, so the flag stays raised until some dialog is
        // disposed.
        dialogShowing = true;
    }

    @Override
	public void dispose()
    {
        // Clearing the flag lets the next dialog show.
        dialogShowing = false;
        super.dispose();
    }

    /**
     * ok() takes its rows and columns from the spinners, not from the clicked preset button.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (SwingUtilities.isLeftMouseButton(e))
        {
            if (e.getClickCount() >= 2)
			{
                ok();
            }
        }
    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
    }

    public void mousePressed(MouseEvent me)
    {
    }

    public void mouseReleased(MouseEvent me)
    {
    }
}
