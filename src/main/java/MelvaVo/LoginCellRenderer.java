package MelvaVo;

import GuiUtilities.Event.EventListener;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.AutoFillWidget.AutoFillBox;

import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * renders the cells of the login list, with login fields for the selected one
 */
public class LoginCellRenderer
{
	/**
	 * A single panel is reused for every cell. Each getComponent or getSelectedComponent call
	 * rebuilds its contents, so a returned component only stays valid until the next call.
	 */
	private final static String PASSWORD_LABEL_KEY = "LoginCellComponent.Password.TextField.Label";
	private final static String USERNAME_LABEL_KEY = "LoginCellComponent.Username.TextField.Label";
	private final static int LABEL_INSET = 38;
	private final static Border EMPTY_BORDER = new EmptyBorder(5, 5, 5, 5);
	private final LoginFields inputs;
	private final UserListTable list;
	private GradientPanel panel = new GradientPanel();
	private EventListener listener;
	private JLabel usernameLabel;
	private JLabel passwordLabel;
	private boolean mouseConsumerAdded;

	/**
	 * Construct a login cell renderer class thru convenience defaulting of the
	 * {@link LoginFields} object to an implied null
	 * 
	 * @see LoginCellRenderer#LoginCellRenderer(UserListTable, LoginFields)
	 * @param holder
	 *            the component to inherit attributes from
	 */
	public LoginCellRenderer(final UserListTable holder)
	{
		// Without inputs, selected cells fall back to the unselected rendering and no relabel
		// listener is registered.
		this(holder, null);
	}

	/**
	 * Construct an observer for the given login fields and the login table
	 * 
	 * @param list
	 *            the {@link UserListTable} associated with this observer
	 * @param inputs
	 *            the fields that are managed by this observer
	 */
	public LoginCellRenderer(final UserListTable list, final LoginFields inputs)
	{
		this.list = list;
		panel.setBorder(EMPTY_BORDER);
		panel.setOpaque(true);
		panel.setComponentOrientation(this.list.getComponentOrientation());
		panel.setLayout(new BorderLayout());
		this.inputs = inputs;

		// Styling, the status label scroll action and the LanguageSwitchEvent listener are set up only
		// when login fields exist.
		if(this.inputs != null)
		{
			styleComponent(this.inputs.getUserNameField(), true);
			styleComponent(this.inputs.getPasswordField(), true);
			this.inputs.getStatusLabel().addListener(createScrollAction());

			listener = createEventListener();
			ExceptionDispatcher.getInstance().addListener(LanguageSwitchEvent.class, listener);
		}
	}

	/**
	 * return this object's inheriting type based on the selection,
	 * unselected component for the given element in the list specified
	 * 
	 * @param value
	 *            the pair of information related to this object from which the
	 *            text layer will be obtained, possibly null
	 * @param index
	 *            the zero-based index of the cell being queried
	 * @return the viewing component utilized by this object after modification
	 */
	public JComponent getComponent(final ListItem value, final int index)
	{
		final JPanel titlePanel;

		// The panel is shared across rows, so the previous row's contents are removed first. The
		// next call resets its colors before any hover highlight is applied.
		panel.removeAll();
		styleComponent(panel, false);
		titlePanel = createTitlePanel(value, true);
		panel.add(titlePanel, BorderLayout.CENTER);
		panel.setGradientEnabled(false);
		// The selection background and gradient are applied only to the hovered row, and only
		// while the list is enabled.
		if(list.isHoverRow(index) && list.isEnabled())
		{
			panel.setBackground(list.getSelectionBackground());
			panel.setGradientEnabled(true);
			panel.setToolTipText(value.getTooltip());
		}

		return panel;
	}

	/**
	 * similar in nature when compared to
	 * {@link LoginCellRenderer#getComponent(ListItem, int)}, adds
	 * the aspect of being presented with authoritative access to modifying user
	 * data
	 * 
	 * @param value
	 *            the pair of information related to this object from which the
	 *            text layer will be obtained, possibly null
	 * @param row
	 *            the zero-based index of the cell being queried
	 * @param canReset
	 *            a flag that indicates if this cell can be reset
	 * @return the viewing component utilized by this object after modification
	 */
	public JComponent getSelectedComponent(final ListItem value, final int row, final boolean canReset)
	{
		// Logs the error and draws the cell as unselected instead of failing.
		if(inputs == null)
		{
			DebugManager.getDefault().printError("Trying to render a selected element when no inputs defined.");
			return getComponent(value, row);
		}

		final JPanel titlePanel;
		final JPanel dataPanel;
		final JButton resetButton;

		// Each render puts back the last saved username and clears the password field. Anything
		// typed is lost whenever the selected cell is rendered again.
		refreshTexts();
		applyValue(value);
		styleComponent(panel, true);
		panel.setLayout(new BorderLayout(0, 0));
		panel.removeAll();
		titlePanel = createTitlePanel(value, false);
		panel.add(titlePanel, BorderLayout.NORTH);

		dataPanel = new JPanel(new GridBagLayout());
		dataPanel.setOpaque(false);
		// Kept in fields so the LanguageSwitchEvent listener can relabel them later. They stay null until
		// the first selected render.
		usernameLabel = createFieldLabel(Localizer.getLocalizedString(USERNAME_LABEL_KEY));
		passwordLabel = createFieldLabel(Localizer.getLocalizedString(PASSWORD_LABEL_KEY));
		resetButton = createButton();

		layoutFields(dataPanel, usernameLabel, passwordLabel, resetButton, canReset);

		panel.setGradientEnabled(true);
		if(!mouseConsumerAdded)
		{
			addMouseConsumer(panel);
			mouseConsumerAdded = true;
		}

		return panel;
	}

	private static void addMouseConsumer(final JComponent component)
	{
		component.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				e.consume();
			}
		});
	}

	private JPanel createTitlePanel(final ListItem value, final boolean unselected)
	{
		final JPanel titlePanel;
		final JLabel titleLabel;

		titlePanel = new JPanel(new BorderLayout());
		titlePanel.setOpaque(false);
		titleLabel = createLabel(value);
		titleLabel.setToolTipText(value.getTooltip());
		titlePanel.add(titleLabel, BorderLayout.CENTER);

		return titlePanel;
	}

	private void refreshTexts()
	{
		inputs.getUserNameField().setText(ApplicationHub.getInstance().getLauncherPreferences().getLastUsername());
		inputs.getPasswordField().setText("");
	}

	private void applyValue(final ListItem value)
	{
		final ServerLocation server;

		// Only a ServerLocation value updates the reset URL. Any other value leaves the previous
		// URL in place.
		if(!(value.getValue()instanceof ServerLocation))
		{
			return;
		}

		server = (ServerLocation) value.getValue();
		inputs.setResetUrl(server.getUrl());
	}

	/**
	 * Grid rows start at 1. Row 1 holds the username. When canReset is true, row 2 holds the
	 * password and row 3 the hyperlink. The reset button sits in column 2 of the last of these
	 * rows, and the status label spans two columns on the row after it. With canReset, the button
	 * is on row 3 and the status on row 4; without it, rows 2 and 3.
	 */
	private void layoutFields(final JPanel first, final JLabel fourth, final JLabel fifth, final JButton sixth, final boolean canReset)
	{
		final GridBagBuilder builder;
		int row;

		// The builder is mutable and its settings carry over between getConstraints calls. Each
		// add must reset any inset, size or fill that should differ.
		builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setInsets(2, 2, 2, 2);
		panel.add(first, BorderLayout.CENTER);

		row = 1;
		first.add(fourth, builder.setLocation(0, row).setSize(1, 1).setInsets(2, LABEL_INSET, 2, 2).getConstraints());
		first.add(inputs.getUserNameField(), builder.setLocation(1, row).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		row++;

		if(canReset)
		{
			first.add(fifth, builder.setLocation(0, row).setInsets(2, LABEL_INSET, 2, 2).getConstraints());
			first.add(inputs.getPasswordField(), builder.setLocation(1, row).setInsets(2, 2, 2, 2).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
			row++;

			first.add(inputs.getHyperlink().getComponent(), builder.setLocation(1, row).setSize(1, 1).setInsets(2, 2, 2, 2).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		}

		first.add(sixth, builder.setLocation(2, row).setSize(1, 1).getConstraints());
		row++;

		first.add(inputs.getStatusLabel().getComponent(), builder.setLocation(0, row).setFill(GridBagConstraints.HORIZONTAL, 1, 1).setInsets(2, LABEL_INSET, 2, 2).setSize(2, 1).getConstraints());
	}

	private JLabel createLabel(final ListItem value)
	{
		final JLabel label;

		label = new JLabel(value.getValue().toString(), value.getIcon(), SwingConstants.LEFT);
		styleComponent(label, true);
		label.setOpaque(false);
		label.setEnabled(list.isEnabled());

		return label;
	}

	private JLabel createFieldLabel(final String value)
	{
		final JLabel usernameLabel;

		usernameLabel = new JLabel(value);
		usernameLabel.setOpaque(false);
		styleComponent(usernameLabel, true);
		usernameLabel.setEnabled(list.isEnabled());

		return usernameLabel;
	}

	private JButton createButton()
	{
		final JButton create;

		create = inputs.getResetButton();
		create.setText("");
		styleComponent(create, true);

		return create;
	}

	private void styleComponent(final JComponent component, final boolean selected)
	{
		if(selected)
		{
			// Text fields, buttons and AutoFillBox keep their own colors when selected, and only
			// their font changes.
			if(!(component instanceof JTextField) && !(component instanceof JButton) && !(component instanceof AutoFillBox))
			{
				component.setBackground(list.getSelectionBackground());
				component.setForeground(list.getSelectionForeground());
			}
		}
		else
		{
			component.setBackground(list.getBackground());
			component.setForeground(list.getForeground());
		}

		component.setFont(list.getFont());
	}

	private ScrollAction createScrollAction()
	{
		return new ScrollAction()
		{
			@Override
			public void run()
			{
				relayoutPanel();
				list.editSelectedRow();

				final int selectedRow;
				final Rectangle rect;

				selectedRow = list.getSelectionModel().getMinSelectionIndex();
				// With no selection there is nothing to scroll to.
				if(selectedRow < 0)
				{
					return;
				}

				rect = list.getCellRect(selectedRow, 0, false);
				if(rect != null)
				{
					list.scrollRectToVisible(rect);
				}
			}

			private void relayoutPanel()
			{
				// Lays out and paints the panel at once. Painting is skipped when the panel has no
				// Graphics, which is the case while it is not shown.
				panel.doLayout();
				if(panel.getGraphics() != null)
				{
					panel.paint(panel.getGraphics());
				}
			}
		};
	}

	private EventListener createEventListener()
	{
		return new EventListener()
		{
			@Override
			public void eventReceived(final EventObject event)
			{
				if(!(event instanceof LanguageSwitchEvent))
				{
					return;
				}

				// Events can arrive before any selected cell has been rendered, while the labels
				// are still null.
				if(usernameLabel == null)
				{
					return;
				}

				usernameLabel.setText(Localizer.getLocalizedString(USERNAME_LABEL_KEY));
				passwordLabel.setText(Localizer.getLocalizedString(PASSWORD_LABEL_KEY));
			}
		};
	}
}
