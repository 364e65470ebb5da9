package MelvaVo;

import GuiUtilities.Util.AlwaysOnTop;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;
import GuiUtilities.Util.SearchPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A search pane dialog.
 */
public class SearchPaneDialog extends EnhancedDialog implements ActionListener {
	private static final boolean MODAL = true;
	private SearchPane searchPane;
	private Icon icon;
	private String title;
	private String okText;
	private JButton okButton;
	private JButton cancelButton;
	private List selections;

	/**
	 * Construct a dialog with the given parent.
	 *
	 * @param parent comp the parent
	 * @param searchPane the user pane
	 * @param title the window title
	 * @param icon the icon
	 * @param okText the button text
	 */
	public static SearchPaneDialog create(Window parent, SearchPane searchPane, String title, Icon icon, String okText) {
		// A Frame parent is used as is. A Dialog parent is swapped for the window returned by
		// AlwaysOnTop.getParentForDialog, which may be a Frame or a Dialog. Any other parent,
		// including null, throws.
		if (parent instanceof Frame) {
			return new SearchPaneDialog((Frame) parent, searchPane, title, icon, okText);
		} else if (parent instanceof Dialog) {
			Window activeWindow = AlwaysOnTop.getParentForDialog((Dialog) parent, MODAL);
			if (activeWindow instanceof Frame) {
				return new SearchPaneDialog((Frame) activeWindow, searchPane, title, icon, okText);
			} else {
				return new SearchPaneDialog((Dialog) activeWindow, searchPane, title, icon, okText);
			}
		} else {
			throw new IllegalArgumentException("Parent " + parent + " is neither a Dialog nor a Frame.");
		}
	}

	/**
	 * Construct a dialog with the given parent.
	 *
	 * @param parent comp the parent
	 * @param searchPane the user pane
	 * @param title the window title
	 * @param icon the icon
	 * @param okText the button text
	 */
	private SearchPaneDialog(Frame parent, SearchPane searchPane, String title, Icon icon, String okText) {
		super(parent, title, MODAL);
		initialize(parent, searchPane, title, icon, okText);
	}

	/**
	 * Construct a dialog with the given parent.
	 *
	 * @param parent comp the parent
	 * @param searchPane the user pane
	 * @param title the window title
	 * @param icon the icon
	 * @param okText the button text
	 */
	private SearchPaneDialog(

	Dialog parent, SearchPane searchPane, String title, Icon icon, String okText) {
		super(parent, title, MODAL);
		initialize(parent, searchPane, title, icon, okText);
	}

	/**
	 * Initialize the layout.
	 *
	 * @param comp the component for centering
	 * @param searchPane the pane
	 * @param title the title
	 * @param icon the icon
	 * @param okText the ok button text
	 */
	private void initialize(Component comp, SearchPane searchPane, String title, Icon icon, String okText) {
		this.searchPane = searchPane;
		this.title = title;
		this.icon = icon;
		this.okText = okText;
		buildLayout(comp);
	}

	/**
	 * Build the user interface.
	 *
	 * @param comp the component for centering
	 */
	private void buildLayout(Component comp) {
		// The fields must be set before this runs, because it reads title, icon, okText and
		// searchPane.
		JLabel titleLabel = new JLabel(title, icon, SwingConstants.CENTER);
		titleLabel.setFont(new Font("Default", Font.BOLD, 20));
		titleLabel.setAlignmentX(0);

		JPanel titlePane = new JPanel(new BorderLayout());
		titlePane.setBorder(new EmptyBorder(3, 3, 3, 3));
		titlePane.add(titleLabel, BorderLayout.WEST);

		getContentPane().add(BorderLayout.NORTH, titlePane);
		getContentPane().add(BorderLayout.CENTER, searchPane);

		okButton = new JButton(okText);
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);

		Box buttonPane = new Box(BoxLayout.X_AXIS);
		buttonPane.setBorder(new EmptyBorder(8, 8, 8, 8));
		buttonPane.add(Box.createGlue());

		// Use the search pane's default button as the dialog's default button
		getRootPane().setDefaultButton(searchPane.getDefaultButton());
		buttonPane.add(okButton);
		buttonPane.add(Box.createGlue());
		buttonPane.add(cancelButton);
		buttonPane.add(Box.createGlue());

		getContentPane().add(BorderLayout.SOUTH, buttonPane);

		// pack() must come first so the preferred width is known. The height is then fixed at 700
		// px.
		pack();
		setSize(getContentPane().getPreferredSize().width, 700);
		// Centred after sizing so the final size is used.
		GuiUtilities.centerWindowOnParent(comp, this);
	}

	/**
	 * Activate the default button.
	 */
	@Override
	public void ok() {
		// Activate the default search button
		getRootPane().getDefaultButton().doClick(350);
	}

	/**
	 * Show the dialog and get the selections.
	 *
	 * @return the selections
	 */
	public List showAndGetSelections() {
		// The dialog is modal, so this returns only after it closes. The result is null unless OK
		// was pressed.
		show();
		return selections;
	}

	/**
	 * Cancel the dialog.
	 */
	@Override
	public void cancel() {
		dispose();
	}

	/**
	 * An action was performed.
	 *
	 * @param e the event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Selections are recorded only for OK. Any other source is treated as Cancel and leaves
		// them unset.
		if (e.getSource() == okButton) {
			selections = (List) searchPane.getMasterDetailPanel().getMasterSelections();
			dispose();
		} else {
			cancel();
		}
	}
}
