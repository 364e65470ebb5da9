package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.MetalThemeEditor;
import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.EnhancedDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Prompt dialog that allows a user to change the location and phone
 * number information.
 */
public class EditLocationDialog extends EnhancedDialog {
	
	private static final String TITLE = "Edit location information";

	//
	// Instance variables
	//
	private JComponent contentPanel;
	/**
	 * Save and cancel are Actions, so the buttons and any caller of getSaveAction share the same
	 * enabled state.
	 */
	private Action saveAction;
	private Action cancelAction;
	private DocumentListener documentListener;
	private String location;
	private String phoneNumber;
	private JTextField locationField;
	private JTextField phoneField;
	private boolean cancelled;

	/**
	 * Create a new location information editor. The location and phone number for
	 * a report may be passed into the editor. After showing the dialog, you can 
	 * determine if the user clicked "cancel" and access the new values.
	 * @param owner parent frame
	 * @param location may be null or empty
	 * @param phoneNumber may be null or empty
	 */
	public EditLocationDialog(Frame owner, String location, String phoneNumber) {
		super(owner, TITLE, true);
		initialize(location, phoneNumber);
	}

	/**
	 * Create a new location information editor. The location and phone number for
	 * a report may be passed into the editor. After showing the dialog, you can 
	 * determine if the user clicked "cancel" and access the new values.
	 * @param owner parent dialog
	 * @param location may be null or empty
	 * @param phoneNumber may be null or empty
	 */
	public EditLocationDialog(Dialog owner, String location, String phoneNumber) {
		super(owner, TITLE, true);
		initialize(location, phoneNumber);
	}
	
	/**
	 * The actions are created before the listener and fields, because the listener refers to
	 * saveAction. layoutComponents must run last, since it adds the fields.
	 */
	private void initialize(String location, String phoneNumber) {
		cancelled = false;
		contentPanel = new JPanel();
		this.location = location;
		this.phoneNumber = phoneNumber;
		saveAction = createSaveAction(this);
		cancelAction = createCancelAction(this);
		// Save starts enabled, as AbstractAction is by default. Any edit in either field
		// re-enables it, for example after a caller disabled it through getSaveAction.
		documentListener = createDocumentListener();
		// A null location or phone number gives an empty field 15 columns wide.
		locationField = new JTextField(this.location, 15);
		locationField.getDocument().addDocumentListener(documentListener);
		phoneField = new JTextField(this.phoneNumber, 15);
		phoneField.getDocument().addDocumentListener(documentListener);
		layoutComponents();
	}
	
	@Override
	public void ok() {
		// Values are read from the fields on save even if nothing was edited. Until ok or cancel
		// runs, the getters return the constructor values, which may be null.
		location = locationField.getText();
		phoneNumber = phoneField.getText();
		dispose();
	}
	
	@Override
	public void cancel() {
		// After cancel both getters return null. Use isCancelled to tell this apart from null
		// values passed into the constructor.
		location = null;
		phoneNumber = null;
		cancelled = true;
		dispose();
	}
	
	public String getLocationName() {
		return location;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	private void layoutComponents() {
		contentPanel.setLayout(new BorderLayout(10, 10));
		contentPanel.setBorder(new EmptyBorder(8, 8, 8, 8));

		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagBuilder builder = new GridBagBuilder();
		// These default insets are overridden for every component below.
		builder.setInsets(10, 10, 5, 5);
		
		JLabel locationLabel = new JLabel("Location: ");
		JLabel phoneLabel = new JLabel("Phone Number: ");
		
		JButton saveButton = new JButton(saveAction);
		JButton cancelButton = new JButton(cancelAction);
		
		fieldPanel.add(locationLabel,
					   builder.setLocation(0, 0)
					          .setAnchor(GridBagConstraints.WEST)
							  .setInsets(10, 10, 5, 5)
							  .getConstraints());
		fieldPanel.add(locationField,
				       builder.setLocation(1, 0)
						      .setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0)
						      .setInsets(10, 10, 5, 5)
						      .getConstraints());
		// The second row uses a top inset of 3 instead of 10, which keeps the two rows close
		// together.
		fieldPanel.add(phoneLabel,
					   builder.setLocation(0, 1)
					          .setAnchor(GridBagConstraints.WEST)
							  .setInsets(3, 10, 5, 5)
							  .getConstraints());
		fieldPanel.add(phoneField,
					   builder.setLocation(1, 1)
					          .setFill(GridBagConstraints.HORIZONTAL, 1.0, 1.0)
							  .setInsets(3, 10, 5, 5)
							  .getConstraints());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		
		contentPanel.add(fieldPanel, BorderLayout.NORTH);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		setContentPane(contentPanel);
		// pack runs after the content pane is set, so the dialog is sized to fit its fields and
		// buttons.
		pack();
	}
	
	private DocumentListener createDocumentListener() {
		return new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				saveAction.setEnabled(true);
			}
			public void insertUpdate(DocumentEvent e) {
				saveAction.setEnabled(true);
			}
			public void removeUpdate(DocumentEvent e) {
				saveAction.setEnabled(true);
			}
		};
	}
	
	private static AbstractAction createSaveAction(final EnhancedDialog dialog) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, "Save");
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.ok();
			}
		};
	}
	
	private Action createCancelAction(final EnhancedDialog dialog) {
		return new AbstractAction() {
			{
				putValue(Action.NAME, "Cancel");
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.cancel();
			}
		};
	}
	
	/**
	 * Standalone preview. args is unused, and closing the dialog ends the process.
	 */
	public static void showTestDialog(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				String location = "my Location";
				String phone = "555-555-5555";
				ThemeUtils.installTheme(MetalThemeFactoryTheme.DARK);
				MetalThemeEditor.getInstance().setEnabled(true);
				JFrame frame = new JFrame("empty frame");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				EditLocationDialog test = new EditLocationDialog(frame, location, phone);
				test.setVisible(true);
				// for this test dialog (and for this test dialog only) pressing save or cancel will cause exit
				System.exit(0);
			}
		});
	}
	
	/**
	 * Gives outside code access to the save action, for example to enable or disable it.
	 */
	public static Action getSaveAction(EditLocationDialog domain) {
		return domain.saveAction;
	}
	
}
