/*
 * Dialog that lets the user choose a row and column count for one layout type and writes the
 * choice to an IntIndexMap. The constructor reads the current counts from the map, then builds a 5
 * by 5 grid of preset buttons, two spinners limited to 1 through 10, and OK and Cancel buttons,
 * then shows itself. Every button goes to actionPerformed: a preset button or OK stores its counts
 * through applyLayout and closes, while Cancel stores the counts read at construction and closes.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Layout.Grid;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class LayoutDialog
	extends EnhancedDialog
	implements ActionListener
{
	/**
	 * Joins row and column in each preset button's action command, for example "3x2", and
	 * actionPerformed splits on it to get them back.
	 */
	private static final String SIZE_SEPARATOR = "x";

	// Private data members
	private IntIndexMap layoutProvider;
	/**
	 * 1 picks the image header label; in applyLayout, 0 stores through storeSecond and any other
	 * value through storeThird.
	 */
	private int layoutType;

	private JSpinner columnsSpinner, rowsSpinner;
	private SpinnerNumberModel columnsModel, rowsModel;
	private JButton okButton, cancelButton;

	private int originalRows, originalColumns;

	private static final String OK_BUTTON_LABEL =
		Messages.localize("LayoutDialog.Ok.Button.Label");
	private static final String CANCEL_BUTTON_LABEL =
		Messages.localize("LayoutDialog.Cancel.Button.Label");

	private static final int
		MAX_SPINNER_VALUE = 10, MIN_SPINNER_VALUE = 1, SPINNER_STEP = 1, GRID_ROWS = 5, GRID_COLUMNS = 5;

	public LayoutDialog(Frame owner, int layoutType, IntIndexMap layoutProvider)
	{
		super(owner, Messages.localize("LayoutDialog.Layout.Window.Title"), true);
		this.layoutProvider = layoutProvider;
		this.layoutType = layoutType;

		// Read before any change so cancel can write them back.
		originalColumns = getCurrentColumns();
		originalRows = getCurrentRows();

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
		setContentPane(contentPanel);

		addHeaderLabel(contentPanel);
		addBodyPanel(contentPanel);
		addButtons(contentPanel);

		pack();
		setResizable(false);

		if (owner != null)
		{
			GuiUtilities.centerWindowOnParent(owner, this);
		}

		// Shown only after pack and centring so it appears at its final size and place.
		show();
	} 

	private void addHeaderLabel(JPanel win)
	{
		String imageLabel = Messages.localize("LayoutDialog.ImageLayoutSelection.Label");
		String seriesLabel =
			Messages.localize("LayoutDialog.SeriesLayoutSelection.Label");

		String labelText = (layoutType == 1) ? imageLabel : seriesLabel;

		JLabel headerLabel = new JLabel(labelText);
		headerLabel.setBorder(new EmptyBorder(0, 0, 8, 0));

		win.add("North", headerLabel);
	} 

	private void addBodyPanel(JPanel win)
	{
		JPanel bodyPanel = new JPanel(new BorderLayout());

		// The preset grid takes the top of the body panel and the spinners its centre.
		addGridButtons(bodyPanel);
		addSpinners(bodyPanel);

		win.add("Center", bodyPanel);
	} 

	private void addGridButtons(JPanel win)
	{
		GridLayout gbl = new GridLayout(GRID_ROWS, GRID_COLUMNS);
		JPanel layoutScroll = new JPanel(gbl);
		layoutScroll.setBorder(new EmptyBorder(8, 8, 8, 8));

		for (int row = 1; row <= GRID_ROWS; row++)
		{
			for (int col = 1; col <= GRID_COLUMNS; col++)
			{
				// Row 2, column 3 gives "2x3"; counts stay within 1 to 5, so no digit grouping
				// enters the text.
				String actionCommand = MessageFormat.format(
					"{0}{1}{2}",
					new Object[]{new Integer(row), SIZE_SEPARATOR, new Integer(col)});

				JButton gridButton = new JButton(
					actionCommand,
					GridIconFactory.blackOnWhiteIcon(new Grid(row, col)));

				gridButton.setActionCommand(actionCommand);
				gridButton.setVerticalTextPosition(SwingConstants.BOTTOM);
				gridButton.setHorizontalTextPosition(SwingConstants.CENTER);
				gridButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
				gridButton.addActionListener(this);

				layoutScroll.add(gridButton);
			}
		} 

		win.add("North", layoutScroll);
	} 

	private void addSpinners(JPanel win)
	{
		// Spinners
		columnsModel =
			new SpinnerNumberModel(
				getCurrentColumns(),
				MIN_SPINNER_VALUE,
				MAX_SPINNER_VALUE,
				SPINNER_STEP);
		rowsModel =
			new SpinnerNumberModel(
				getCurrentRows(),
				MIN_SPINNER_VALUE,
				MAX_SPINNER_VALUE,
				SPINNER_STEP);
		columnsSpinner = new JSpinner(columnsModel);
		rowsSpinner = new JSpinner(rowsModel);

		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridy = 0;
		// Only rowsLabel is given these constraints; the spinners and colsLabel are added with
		// GridBagLayout's default constraints.
		gc.gridheight = 10;
		gc.gridwidth = 10;
		gc.weightx = 0.0;
		gc.insets = new Insets(1, 0, 1, 0);
		gc.fill = GridBagConstraints.BOTH;

		JPanel spinnerPanel = new JPanel(grid);
		spinnerPanel.setBorder(new EmptyBorder(0, 0, 8, 0));

		JLabel rowsLabel = new JLabel(Messages.localize("LayoutDialog.Rows.Label"));
		rowsLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

		JLabel colsLabel = new JLabel(Messages.localize("LayoutDialog.Columns.Label"));
		colsLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

		grid.setConstraints(rowsLabel, gc);
		spinnerPanel.add(rowsLabel);
		spinnerPanel.add(rowsSpinner);

		spinnerPanel.add(colsLabel);
		spinnerPanel.add(columnsSpinner);

		win.add("Center", spinnerPanel);
	} 

	private void addButtons(JPanel win)
	{
		// Buttons
		Box buttonPanel = new Box(BoxLayout.X_AXIS);
		buttonPanel.setBorder(new EmptyBorder(0, 0, 8, 0));

		buttonPanel.add(Box.createGlue());

		okButton = new JButton(OK_BUTTON_LABEL);
		okButton.addActionListener(this);
		okButton.setActionCommand(OK_BUTTON_LABEL);
		// Lets the Enter key press OK.
		getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton(CANCEL_BUTTON_LABEL);
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL_BUTTON_LABEL);

		buttonPanel.add(okButton);
		buttonPanel.add(Box.createGlue());
		buttonPanel.add(cancelButton);
		buttonPanel.add(Box.createGlue());

		win.add("South", buttonPanel);
	} 

	private int getCurrentRows()
	{
		// Rows come from the map's first value for the layout type and columns from its second.
		return layoutProvider.lookupFirst(layoutType);
	} 

	private int getCurrentColumns()
	{
		return layoutProvider.lookupSecond(layoutType);
	} 

	/**
	 * Stores the counts, then sets both spinners to them so the dialog shows what was stored.
	 */
	public void applyLayout(int rows, int columns)
	{
		if (layoutType == 0)
		{
			layoutProvider.storeSecond(rows, columns);
		}
		else
		{
			layoutProvider.storeThird(rows, columns);
		} 

		rowsSpinner.setValue(new Integer(rows));
		columnsSpinner.setValue(new Integer(columns));
	} 

	// Action listeners
	@Override
	public void ok()
	{
		applyLayout(
			((Integer)rowsSpinner.getValue()).intValue(),
			((Integer)columnsSpinner.getValue()).intValue());

		dispose();
	} 

	@Override
	public void cancel()
	{
		// Cancel still writes to the map, restoring the counts read at construction.
		applyLayout(originalRows, originalColumns);
		dispose();
	} 

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// OK and Cancel are told apart from preset buttons by their localized labels, which are
		// also their action commands.
		if (e.getActionCommand().equals(OK_BUTTON_LABEL))
		{
			ok();
		}
		else if (e.getActionCommand().equals(CANCEL_BUTTON_LABEL))
		{
			cancel();
		}
		else
		{
			String actionCommand = e.getActionCommand();
			String[] layoutSize = actionCommand.split(SIZE_SEPARATOR);

			// Anything that does not split into exactly two parts is ignored, and the dialog stays
			// open.
			if (layoutSize.length != 2)
			{
				return;
			} 

			try
			{
				int rowCount = Integer.parseInt(layoutSize[0]);
				int colCount = Integer.parseInt(layoutSize[1]);

				// Non-positive counts are ignored, as is text that fails to parse in the catch
				// below.
				if ((rowCount <= 0) || (colCount <= 0))
				{
					return;
				} 

				// A preset button applies its size directly, without going through ok.
				applyLayout(rowCount, colCount);
				dispose();
			} 
			catch (NumberFormatException ex)
			{
				// Should be harmless
			} 
		} 
	} 
}
