/*
 * Modal dialog that lets the user pick a layout grid, either rows by columns from a 5 by 5 matrix
 * of icon radio buttons or, when allowed, from a block of presets, and hands the pick to a
 * GridConsumer. Clicking a button records its grid in selectedGrid through one shared mouse
 * listener that reads the button's action command. Ok, or a double click, passes that grid to the
 * consumer and disposes the dialog, while Cancel only disposes it. Because the dialog is modal and
 * the constructor ends with setVisible(true), the constructor returns only after the dialog
 * closes.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Layout.Grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * The grid size switching widget.
 */
public class GridSizeDialog extends EnhancedDialog
{
	private static final String OK_COMMAND = "Ok";
	private static final String CANCEL_COMMAND = "Cancel";
	private static final int GRID_ROWS = 5;
	private static final int GRID_COLUMNS = 5;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Receives the chosen grid only on Ok, and only when a grid button was clicked first.
	 */
	private final MelvaVo.GridConsumer gridListener;

	/**
	 * Stays null until a grid button is clicked; only the mouse listener writes it, through
	 * setSelectedGrid.
	 */
	private Grid selectedGrid = null;
	private final ActionListener buttonListener;
	private final MouseListener gridClickListener;

	/**
	 * Creates and shows the modal dialog.
	 *
	 * @param frame the parent frame.
	 * @param title the title of this dialog.
	 * @param allowPresets whether presets should be displayed.
	 * @param gridListener the layout consumer.
	 */
	public GridSizeDialog(Frame frame, String title, boolean allowPresets, GridConsumer gridListener)
	{
		super(frame, title, true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		this.gridListener = gridListener;
		// Both listeners are built before the content, since createGridButton attaches
		// gridClickListener to every button it makes.
		this.buttonListener = createButtonListener();
		this.gridClickListener = createGridClickListener();

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(new EmptyBorder(8, 8, 8, 8));
		setContentPane(contentPane);

		buildContent(contentPane, allowPresets);
		createButtonBar(contentPane);

		pack();
		setResizable(false);
		GuiUtilities.centerWindowOnMouseScreen(this);
		setVisible(true);
	}

	private void buildContent(JPanel contentPane, boolean allowPresets)
	{
		// One group spans both presets and matrix buttons, so at most one of them shows as
		// selected.
		ButtonGroup buttonGroup = new ButtonGroup();

		JPanel subPanel = new JPanel(new BorderLayout());
		JPanel gridPanel = createGridPanel(buttonGroup);
		gridPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		if (allowPresets)
		{
			JPanel presets = createPresetGridPanel(buttonGroup);
			presets.setBorder(new EmptyBorder(5, 5, 5, 5));

			subPanel.add(presets, BorderLayout.NORTH);
			subPanel.add(gridPanel, BorderLayout.CENTER);
		}
		else
		{
			subPanel.add(gridPanel, BorderLayout.CENTER);
		}
		contentPane.add(BorderLayout.CENTER, subPanel);
	}

	private JPanel createGridPanel(ButtonGroup buttonGroup)
	{
		return createSquareGridPanel(buttonGroup);
	}

	private JPanel createSquareGridPanel(ButtonGroup buttonGroup)
	{
		JPanel result = new JPanel(new GridLayout(GRID_ROWS, GRID_COLUMNS));

		for (int row = 1; row <= 5; row++)
		{
			for (int column = 1; column <= 5; column++)
			{
				// Action command such as "2x3" for 2 rows by 3 columns; the click listener parses
				// it back by splitting on "x".
				String rowDesc = row + "x" + column;

				AbstractButton button = createGridButton(new Grid(row, column), rowDesc, rowDesc);
				result.add(button);
				buttonGroup.add(button);
			}
		}

		return result;
	}

	private JPanel createPresetGridPanel(ButtonGroup buttonGroup)
	{
		JPanel result = new JPanel(new GridLayout(2, 5));

		for (LayoutPreset preset : LayoutPreset.values())
		{
			// The action command is the preset's toString, which the click listener looks up again
			// with LayoutPreset.valueOf.
			AbstractButton button = createGridButton(preset.getGrid(), preset.getName(), preset.toString());
			result.add(button);
			buttonGroup.add(button);
		}
		// Fill the remaining cells with empty panels.
		result.add(new JPanel());
		result.add(new JPanel());
		return result;
	}

	private AbstractButton createGridButton(Grid grid, String description, String identifier)
	{
		JRadioButton result = new JRadioButton(GridIconFactory.blackOnWhiteIcon(grid));
		// The selected button shows the inverted icon.
		result.setSelectedIcon(GridIconFactory.whiteOnBlackIcon(grid));
		result.setText(description);

		result.setCursor(new Cursor(Cursor.HAND_CURSOR));
		result.setActionCommand(identifier);
		result.addMouseListener(gridClickListener);

		return result;
	}

	private void createButtonBar(JPanel contentPane)
	{
		// Create the button bar to position the buttons.
		Box buttonBar = new Box(BoxLayout.X_AXIS);
		buttonBar.setBorder(new EmptyBorder(8, 8, 8, 8));

		// Create and add the buttons in the button bar.
		buttonBar.add(Box.createGlue());

		okButton = new JButton(OK_COMMAND);
		okButton.addActionListener(buttonListener);
		okButton.setActionCommand(OK_COMMAND);
		// Enter triggers Ok through the root pane's default button.
		this.getRootPane().setDefaultButton(okButton);

		cancelButton = new JButton(CANCEL_COMMAND);
		cancelButton.addActionListener(buttonListener);
		cancelButton.setActionCommand(CANCEL_COMMAND);

		buttonBar.add(okButton);
		buttonBar.add(Box.createGlue());
		buttonBar.add(cancelButton);
		buttonBar.add(Box.createGlue());
		// Add the button bar to this dialog.
		contentPane.add(BorderLayout.SOUTH, buttonBar);

	}

	/**
	 * Indicate the row and column selection.
	 */
	@Override
	public void ok()
	{
		// With no selection, Ok closes the dialog without calling the consumer.
		if (selectedGrid != null)
		{
			gridListener.accept(selectedGrid);
		}
		this.dispose();
	}

	/**
	 * Cancel the dialog.
	 */
	@Override
	public void cancel()
	{
		this.dispose();
	}

	private ActionListener createButtonListener()
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				String actionCommand = actionEvent.getActionCommand();

				if (actionCommand.equals(OK_COMMAND))
				{
					GridSizeDialog.this.ok();
				}
				else if (actionCommand.equals(CANCEL_COMMAND))
				{
					GridSizeDialog.this.cancel();
				}
			}
		};
	}

	private MouseListener createGridClickListener()
	{
		return new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent mouseEvent)
			{
				Component touch = mouseEvent.getComponent();
				if (touch instanceof JRadioButton)
				{
					String actionCommand = ((JRadioButton) touch).getActionCommand();
					// Commands containing "x" are treated as matrix buttons; all others are
					// treated as preset names.
					if (actionCommand.indexOf("x") != -1)
					{ // A "rows x columns" grid button
						final String[] sdf = actionCommand.split("x");
						if (sdf.length == 2)
						{
							try
							{
								int rows = Integer.parseInt(sdf[0]);
								int columns = Integer.parseInt(sdf[1]);
								// Non-positive or unparsable values leave the previous selection
								// untouched.
								if (rows > 0 && columns > 0)
								{
									GridSizeDialog.setSelectedGrid(GridSizeDialog.this, new Grid(rows, columns));
								}

							}
							catch (NumberFormatException ignored)
							{
							}
						}
					}
					else
					{ // A preset button
						GridSizeDialog.setSelectedGrid(GridSizeDialog.this, LayoutPreset.valueOf(actionCommand).getGrid());
					}

					// A double click confirms the selection.
					if (SwingUtilities.isLeftMouseButton(mouseEvent) && mouseEvent.getClickCount() >= 2)
						ok();
				}
			}
		};
	}

	/**
	 * Static setter used by the anonymous listener; returns the grid it stored.
	 */
	public static Grid setSelectedGrid(GridSizeDialog dialog, Grid grid)
	{
		dialog.selectedGrid = grid;
		return grid;
	}
}
