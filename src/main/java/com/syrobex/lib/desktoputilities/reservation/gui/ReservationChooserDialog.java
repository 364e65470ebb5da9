/*
 * Dialog that lists reservation users in a table and lets the user choose one to reserve the named
 * worklist item for. The constructor builds the model and table, lays out the GUI, then attaches
 * the table activation listener and the selection listener. The Reserve button runs ok, activating
 * a row in the table confirms that user directly, and Cancel clears the choice. Closing happens
 * only once a non-null user is confirmed, and getSelectedUser reports that user afterwards, or
 * null after cancel.
 */
package com.syrobex.lib.desktoputilities.reservation.gui;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.lib.desktoputilities.reservation.ReservationUser;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReservationChooserDialog extends EnhancedDialog {

	private JComponent mComponent;
	private final ReservationChooserTable mReservationTable;
	private ReservationUser mSelectedUser;
	private JButton mReserveButton;
	private final String mItemTypeName;

	public ReservationChooserDialog(Collection reservationUsers, Frame parentFrame, PreferenceNodeInterface preferenceNode, String worklistItemName) {
		super(parentFrame, "User Directory", true);
		// Checked before any Swing component is created.
		EventQueueUtilities.ensureEventDispatcherThread();
		final ReservationChooserTableStructure reservationChooserTableStructure = new ReservationChooserTableStructure();
		final ReservationChooserModel reservationChooserModel = new ReservationChooserModel(reservationUsers);
		// Assigned before createGui because the header label text uses it.
		mItemTypeName = worklistItemName;
		// The table has to exist before createGui, which wraps it in the scroll pane.
		mReservationTable = new ReservationChooserTable(reservationChooserModel, reservationChooserTableStructure, preferenceNode);
		createGui();
		mReservationTable.setReservationChooserListener(createReservationChooserTableListener());
		// Listeners are attached after createGui so mReserveButton already exists when selection
		// events arrive.
		mReservationTable.getSelectionModel().addListSelectionListener(createSelectionListener());
	}

	public ReservationUser getSelectedUser() {
		return mSelectedUser;
	}

	private ListSelectionListener createSelectionListener() {
		return new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent event) {
				// Ignores intermediate events while a selection drag is in progress and updates
				// the button only once the selection settles.
				if (event.getValueIsAdjusting()) {
					return;
				}
				if (mReserveButton != null) {
					// Keeps Reserve enabled only while a row is selected.
					mReserveButton.setEnabled(mReservationTable.isItemSelected());
				}
			}
		};
	}

	private void createGui() {
		// Used for the outer empty border and for the vertical struts around the table.
		final int padding = 15;
		mComponent = createComponent(padding);
		mComponent.setBorder(BorderFactory.createEmptyBorder(padding, padding, padding, padding));
		getContentPane().add(mComponent);
		// The minimum size is set before pack so the packed size does not fall below 400 by 300.
		setMinimumSize(new Dimension(400, 300));
		pack();
	}

	private JComponent createComponent(int padding) {
		JComponent component = new JPanel();
		final JScrollPane userListScrollPane = new JScrollPane(mReservationTable);
		userListScrollPane.setOpaque(false);
		userListScrollPane.getViewport().setOpaque(false);
		component.setLayout(new GridBagLayout());
		// Only the table row gets weight in both directions, so it takes the extra space when the
		// dialog grows. The button row stretches horizontally only.
		GridBagBuilder gbc = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(1, 1, 0, 0)
			.setFill(GridBagConstraints.NONE, 0.0, 0.0);
		component.add(new JLabel("Reserve selected " + mItemTypeName + " for:"), gbc.setLocation(0, 0).getConstraints());
		component.add(Box.createVerticalStrut(padding), gbc.setLocation(0, 1).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
		component.add(userListScrollPane, gbc.setLocation(0, 2).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());
		component.add(Box.createVerticalStrut(padding), gbc.setLocation(0, 3).setFill(GridBagConstraints.NONE, 0.0, 0.0).getConstraints());
		component.add(createButtonsPanel(), gbc.setLocation(0, 4).setFill(GridBagConstraints.BOTH, 1.0, 0.0).getConstraints());
		return component;
	}

	private JPanel createButtonsPanel() {
		JPanel component = new JPanel();
		component.setLayout(new GridBagLayout());
		GridBagBuilder gbc = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.NORTHEAST)
			.setFill(GridBagConstraints.NONE, 0.0, 0.0);
		// The weighted glue in column 0 pushes Reserve and Cancel to the right edge.
		component.add(Box.createHorizontalGlue(), gbc.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0).getConstraints());
		mReserveButton = new JButton("Reserve");
		mReserveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				DebugManager.getDefault().printTrace("User pressed the " + mReserveButton.getText() + " button "
					+ " in the reservation chooser dialog.");
				ReservationChooserDialog.this.ok();
			}
		});
		// Disabled at first because nothing is selected yet, and the selection listener enables it
		// later.
		mReserveButton.setEnabled(false);
		component.add(mReserveButton, gbc.setLocation(1, 0).getConstraints());
		final JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				DebugManager.getDefault().printTrace("User pressed the " + cancelButton.getText() + " button"
					+ " in the reservation chooser dialog.");
				ReservationChooserDialog.this.cancel();
			}
		});
		// The left inset of 5 separates Cancel from Reserve.
		component.add(cancelButton, gbc.setLocation(2, 0).setInsets(0, 5, 0, 0).getConstraints());
		return component;
	}

	private ReservationChooserListener createReservationChooserTableListener() {
		return new ReservationChooserListener() {
			@Override
			public void userActivated(final ReservationUser user) {
				confirmUserSelection(user);
			}
		};
	}

	@Override
	public void cancel() {
		// Cleared before dispose so the caller reads null after a cancel.
		mSelectedUser = null;
		dispose();
	}

	@Override
	public void ok() {
		//Get the selected user
		final ReservationUser user = (ReservationUser)mReservationTable.getSelectedItem();
		confirmUserSelection(user);
	}

	/**
	 * Shared by the Reserve button and table activation. A null user is still stored but leaves
	 * the dialog open, and a non-null user closes it.
	 */
	private void confirmUserSelection(final ReservationUser user) {
		mSelectedUser = user;
		if (mSelectedUser != null) {
			dispose();
		} else {
			DebugUtilities.printTrace("No user was selected in the reservation chooser dialog. Not closing it.");
		}
	}
}
